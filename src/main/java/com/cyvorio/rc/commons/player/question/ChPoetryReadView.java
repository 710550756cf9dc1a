/*
 * Shows a poem's details as list rows, each taking its title from a key-value pair's key and its
 * body from the value.
 */
package com.cyvorio.rc.commons.player.question;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hyena.framework.app.adapter.SingleTypeAdapter;
import com.hyena.framework.bean.KeyValuePair;
import com.cyvorio.rc.commons.R;

public class ChPoetryReadView extends BaseChPoetryView {

    class ViewHolder {
        public TextView titleText;
        public TextView contentText;
    }

    class PoetryAdapter extends SingleTypeAdapter<KeyValuePair> {

        protected PoetryAdapter() {
            super(null);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // The row is inflated once and both text views are cached in a ViewHolder tag, so
            // recycled rows skip the lookups and only get new text.
            ViewHolder viewHolder = null;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = android.view.View.inflate(ChPoetryReadView.this.getContext(), R.layout.layout_poetry_detail_item, null);
                viewHolder.contentText = (TextView) view.findViewById(R.id.text);
                viewHolder.titleText = (TextView) view.findViewById(R.id.title);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            KeyValuePair data = getItem(position);
            viewHolder.titleText.setText(data.getKey());
            viewHolder.contentText.setText(data.getValue());
            return view;
        }
    }
}
