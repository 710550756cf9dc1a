/*
 * Callback carrying only the clicked item's position.
 */
package com.cyvorio.en.modules.main.adapter;

public interface OnItemClickListener {

    void onItemClick(int position);
}
