/*
 * Connects a FulfillmentCenter to a RecyclerView. Item count and ids are read from the center, and
 * the adapter subscribes to it in the constructor. Each ChangeEvent the center sends becomes the
 * matching notify call, with positions and counts passed through unchanged. Subclasses create and
 * bind the view holders.
 */
package com.amazon.drive.fulfillmentCenter;

import android.support.v7.widget.RecyclerView;

public abstract class FulfillmentCenterAdapter<FC extends FulfillmentCenter, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements FulfillmentCenter.Listener {
    public final FC fulfillmentCenter;

    public FulfillmentCenterAdapter(FC fulfillmentCenter) {
        this.fulfillmentCenter = fulfillmentCenter;
        fulfillmentCenter.registerDidChangeListener(this);
    }

    @Override
    public final long getItemId(int position) {
        // RecyclerView uses this id when stable ids are enabled.
        return fulfillmentCenter.getId(position);
    }

    @Override
    public final int getItemCount() {
        return fulfillmentCenter.size();
    }

    @Override
    public final void onChanged(ChangeEvent event) {
        switch (event.type) {
            case ChangeEvent.TYPE_REMOVE:
                ChangeEvent.Remove remove = (ChangeEvent.Remove) event;
                notifyItemRangeRemoved(remove.position, remove.count);
                break;
            case ChangeEvent.TYPE_INSERT:
                ChangeEvent.Insert insert = (ChangeEvent.Insert) event;
                notifyItemRangeInserted(insert.position, insert.count);
                break;
            case ChangeEvent.TYPE_MOVE:
                ChangeEvent.Move move = (ChangeEvent.Move) event;
                notifyItemMoved(move.fromPosition, move.toPosition);
                break;
            case ChangeEvent.TYPE_UPDATE:
                ChangeEvent.Update update = (ChangeEvent.Update) event;
                notifyItemRangeChanged(update.position, update.count, update.payload);
                break;
            case ChangeEvent.TYPE_VOID:
                // A void event carries no positions, so the whole list is refreshed.
                notifyDataSetChanged();
                break;
            default:
                // Unknown types are ignored here, whereas the concat and sectioned centers throw
                // on them.
                break;
        }
    }
}
