// Stand-in for the consent SDK's error.
package com.google.android.ump;

public class FormError
{
}
