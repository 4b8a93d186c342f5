package android.support.wearable.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Stand-in for the wearable support library's WearableListView, which no registry here serves:
 * only its ViewHolder, a plain RecyclerView.ViewHolder.
 */
public class WearableListView {
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
