/*
 * Binds notes to RecyclerView rows and forwards taps and long presses on a row to an
 * OnNoteListListener, along with that row's note. The adapter and its NoteFilter share the values
 * list. The filter snapshots values when it is created, searches that snapshot case-insensitively,
 * and writes the matches back into values. removeData updates both values and the snapshot, so a
 * later filter run leaves the removed note out. notifyDataSetChangedMy replaces an existing filter
 * with one built from values as they are at that moment.
 */
package jp.sn.alonesoft.simplenotepad.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.sn.alonesoft.simplenotepad.R;
import jp.sn.alonesoft.simplenotepad.dataclass.NoteData;
import jp.sn.alonesoft.simplenotepad.listener.OnNoteListListener;
import jp.sn.alonesoft.simplenotepad.util.MyDateUtil;

public class NoteRecyclerViewAdapter extends RecyclerView.Adapter<NoteRecyclerViewAdapter.ViewHolder>
        implements Filterable {

    private final Context context;
    private final ArrayList<NoteData> values;
    /**
     * Receives the tapped note. It must be non-null because every click calls it without a check.
     */
    private final OnNoteListListener listener;

    /**
     * Null until getFilter is first called. removeData and notifyDataSetChangedMy only touch it
     * once it exists.
     */
    private NoteFilter _filter;

    private static final int TEXT_BODY_MAX_LENGTH = 100;

    public NoteRecyclerViewAdapter(Context context, ArrayList<NoteData> values, OnNoteListListener listener) {
        this.context = context;
        this.values = values;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but with attachToRoot false gives the row the RecyclerView's
        // layout params, while leaving RecyclerView to add the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item_note, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final NoteData data = values.get(position);
        // Bodies under 100 characters are shown whole; longer ones are cut, and a null body shows as
        // empty.
        if (data.getTextBody() != null && data.getTextBody().length() < TEXT_BODY_MAX_LENGTH) {
            holder.textBody.setText(data.getTextBody().substring(0, data.getTextBody().length()));
        } else {
            holder.textBody.setText(data.getTextBody() == null ? "" : data.getTextBody().substring(0, TEXT_BODY_MAX_LENGTH));
        }
        holder.updateText.setText(MyDateUtil.getTodayStringNoteList(context, data.getUpdateDate()));
        holder.createText.setText(MyDateUtil.getTodayStringNoteList(context, data.getCreateDate()));

        // Listeners are set on every bind so that they capture the note now at this position, not
        // a note from an earlier binding of a recycled holder.
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNoteListItemClickListener(data);
            }
        });
        holder.ll.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onNoteListItemLongClickListener(data);
                // Returning true consumes the long press, so no click fires after it.
                return true;
            }
        });

    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    /**
     * Removes the first note equal to noteData and notifies only that position, so the removal
     * animates. Nothing happens if no note is equal. The filter is matched by id instead.
     */
    public void removeData(NoteData noteData) {
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i).equals(noteData)) {
                values.remove(i);
                notifyItemRemoved(i);
                // フィルタと比較されるフィルタ用のリストも同期的に削除
                if (_filter != null) {
                    _filter.removeData(noteData);
                }
                break;
            }
        }
    }

    /**
     * 既存のフィルタを現在のリストから作り直す
     */
    public void notifyDataSetChangedMy() {
        // Only an existing filter is rebuilt. Its new snapshot is the current values list, so if
        // values holds a filtered subset, later searches cover only that subset.
        if (_filter != null) {
            _filter = new NoteFilter(this, values);
        }
    }

    @Override
    public Filter getFilter() {
        if (_filter == null) {
            _filter = new NoteFilter(this, values);
        }

        return _filter;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final ViewGroup ll;
        public final TextView textBody;
        public final TextView updateText;
        public final TextView createText;

        public ViewHolder(View itemView) {
            super(itemView);
            ll = (ViewGroup) itemView;
            textBody = ll.findViewById(R.id.text_note_body);
            updateText = ll.findViewById(R.id.update_date);
            createText = ll.findViewById(R.id.create_date);
        }
    }

    public class NoteFilter extends Filter {

        private final NoteRecyclerViewAdapter adapter;

        private final List<NoteData> originalList;

        private final List<NoteData> filteredValues;

        /**
         * Copies originalList so that publishResults clearing values does not empty the set being
         * searched.
         */
        private NoteFilter(NoteRecyclerViewAdapter adapter, ArrayList<NoteData> originalList) {
            super();
            this.adapter = adapter;
            this.originalList = new ArrayList<>(originalList);
            this.filteredValues = new ArrayList<>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // 同じインスタンスを使い回すので、filteredValuesを毎回クリア
            this.filteredValues.clear();

            // Both sides are lower-cased before matching. For example, the constraint "Milk"
            // matches a body "buy milk". Null bodies never match.
            if (constraint.length() != 0) {
                // データフィルタリング処理
                int size = originalList.size();
                for (int i = 0; i < size; i++) {
                    NoteData data = originalList.get(i);
                    // ** 絞り込み条件
                    if (data.getTextBody() != null && data.getTextBody().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        Log.d("aaa", "追加：" + data.getTextBody());
                        filteredValues.add(data);
                    }
                }
            } else {
                // フィルタ条件がない場合
                filteredValues.addAll(originalList);
            }

            FilterResults r = new FilterResults();
            r.count = filteredValues.size();
            // publishResults gets its own copy, as the next run clears filteredValues on the worker
            // thread while it may still be copying.
            r.values = new ArrayList<>(filteredValues);

            return r;
        }

        /**
         * Runs on the UI thread. Overwrites the shared values list with the matches and redraws
         * every row, since any position may have shifted.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            Log.d("publishResults", "results :" + results.count);
            // update list
            List<NoteData> items = (ArrayList<NoteData>) results.values;
            values.clear();
            values.addAll(items);
            adapter.notifyDataSetChanged();
        }

        /**
         * Matches notes by id rather than by equals. Drops the note from the snapshot and from the
         * last results, so later filter runs leave it out.
         */
        public void removeData(NoteData noteData) {
            for (int i = 0; i < originalList.size(); i++) {
                if (originalList.get(i).getId() == noteData.getId()) {
                    originalList.remove(i);
                }
            }
            for (int i = 0; i < filteredValues.size(); i++) {
                if (filteredValues.get(i).getId() == noteData.getId()) {
                    filteredValues.remove(i);
                }
            }
        }
    }
}
