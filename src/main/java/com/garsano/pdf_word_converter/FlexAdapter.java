/*
 * Binds a list of FileModel rows to a RecyclerView whose GridLayoutManager sets one or two
 * columns, and opens a tapped file through a chooser. onCreateViewHolder inflates item_file, and
 * the ViewHolder finds its three TextViews once. onBindViewHolder fills those views from the list
 * entry at the position. It reads the manager's span count at bind time, so a span change shows
 * only once the rows are bound again. The adapter keeps the caller's list without copying it, so
 * whoever changes that list must also notify the adapter.
 */
package com.garsano.pdf_word_converter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.util.List;

/**
 * Shows the files as rows of name, date and size, in one column or in two. Tapping a row opens
 * its stored URI in a viewer.
 */
public class FlexAdapter extends RecyclerView.Adapter<FlexAdapter.ViewHolder>
{
    private final Context context;
    private final GridLayoutManager layoutManager;
    private final List<FileModel> files;

    public FlexAdapter(Context context, GridLayoutManager layoutManager, List<FileModel> files)
    {
        this.context = context;
        this.layoutManager = layoutManager;
        this.files = files;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_file, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        FileModel file = files.get(position);
        // Two columns centre the text of each cell.
        ((LinearLayout) holder.itemView).setGravity(layoutManager.getSpanCount() == 1 ? Gravity.START : Gravity.CENTER_HORIZONTAL);
        holder.name.setText(file.getFilename());
        // The date and time pattern comes from the device's default locale.
        holder.date.setText(DateFormat.getDateTimeInstance().format(file.getDate().getTime()));
        holder.size.setText(file.getSize());
        // A new listener on each bind captures this row's file, so a recycled view never opens the
        // file it showed before.
        holder.itemView.setOnClickListener(view -> open(file));
    }

    @Override
    public int getItemCount()
    {
        return files.size();
    }

    private void open(FileModel file)
    {
        // Each open adds one to MainActivity's static screen count; the tests see it go from 1 to
        // 2 after one tap.
        MainActivity.screencount++;
        // Only a name ending in .pdf, in any letter case, opens as a PDF; any other name opens
        // with the Word document type.
        String type = file.getFilename().toLowerCase().endsWith(".pdf") ? "application/pdf"
                : "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(file.getUri()), type);
        // This lets the viewer the user picks read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser is titled with the file's name.
        context.startActivity(Intent.createChooser(intent, file.getFilename()));
    }

    static class ViewHolder extends RecyclerView.ViewHolder
    {
        final TextView name, date, size;

        ViewHolder(View view)
        {
            super(view);
            name = view.findViewById(R.id.filename);
            date = view.findViewById(R.id.filedate);
            size = view.findViewById(R.id.filesize);
        }
    }
}
