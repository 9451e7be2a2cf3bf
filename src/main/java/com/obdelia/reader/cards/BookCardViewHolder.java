/*
 * Keeps one book card's title text, author text and cover image views, found once by ID in the
 * constructor so holders of this object can reach them without searching the item layout again; an
 * ID absent from the item leaves its field null.
 */
package com.obdelia.reader.cards;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obdelia.reader.R;

public class BookCardViewHolder extends RecyclerView.ViewHolder {
    
    public TextView textview_title;
    public TextView textview_author;
    public ImageView imageview_cover;
    
    public BookCardViewHolder(View itemView) {
        super(itemView);
        
        textview_title = itemView.findViewById(R.id.textview_title);
        textview_author = itemView.findViewById(R.id.textview_author);
        imageview_cover = itemView.findViewById(R.id.imageview_cover);
    }
}
