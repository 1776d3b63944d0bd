/*
 * Shows notes in a drag-sort list layout. Each row shows the body cut to 500 characters, plus its
 * update and create dates formatted by MyDateUtil. The list passed in becomes the ArrayAdapter's
 * backing list. A clone taken at construction, filteredList, holds the full set that filtering
 * searches. NoteListFilter matches the typed text against that copy and refills the backing list
 * with the matches. Because of this, a change to the notes must also reach filteredList through
 * setFilteredList, or the next filter run refills the list from the old copy.
 */
package jp.sn.alonesoft.simplenotepad.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.sn.alonesoft.simplenotepad.R;
import jp.sn.alonesoft.simplenotepad.dataclass.NoteData;
import jp.sn.alonesoft.simplenotepad.util.MyDateUtil;

public class DragListAdapter extends ArrayAdapter<NoteData> {

    private static final int TEXT_BODY_MAX_LENGTH = 500;
    Context context;

    private int layoutId;
    private ArrayList<NoteData> dataList;

    private ViewHolder holder;

    /**
     * Created by the first getFilter call and reused for every later filter request.
     */
    private NoteListFilter _filter;

    // フィルタの対象となる元のリストのコピー
    private ArrayList<NoteData> filteredList;

    public DragListAdapter(Context context, ArrayList<NoteData> dataList) {
        super(context, 0, dataList);
        this.context = context;
        layoutId = R.layout.list_item_drag_sort_note;
        this.dataList = dataList;
        // Shallow copy: the list is new but the NoteData objects are shared. Edits inside a note
        // show in both lists, while adding or removing notes in dataList does not change this
        // copy.
        this.filteredList = (ArrayList<NoteData>) dataList.clone();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(layoutId, null);
            holder = new ViewHolder();
            holder.textBody = convertView.findViewById(R.id.text_body);
            holder.updateText = convertView.findViewById(R.id.update_date);
            holder.createText = convertView.findViewById(R.id.create_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NoteData data = dataList.get(position);
        // Bodies under 500 characters are shown whole. For example, a 499-character body passes
        // this test, while a 600-character body is cut to its first 500.
        if (data.getTextBody() != null && data.getTextBody().length() < TEXT_BODY_MAX_LENGTH) {
            holder.textBody.setText(data.getTextBody().substring(0, data.getTextBody().length()));
        } else {
            // A null body shows as empty, and a body of exactly 500 characters is shown whole.
            holder.textBody.setText(data.getTextBody() == null ? "" : data.getTextBody().substring(0, TEXT_BODY_MAX_LENGTH));
        }
        // Both dates go through the same MyDateUtil formatter, which is given the context for its
        // output.
        holder.updateText.setText(MyDateUtil.getTodayStringNoteList(context, data.getUpdateDate()));
        holder.createText.setText(MyDateUtil.getTodayStringNoteList(context, data.getCreateDate()));
        return convertView;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public NoteData getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Filter getFilter() {
        if (_filter == null) {
            _filter = new NoteListFilter();
        }

        return _filter;
    }

    public ArrayList<NoteData> getFilteredList() {
        return filteredList;
    }

    /**
     * Replaces the full set that later filter runs search. The rows shown do not change until the
     * filter runs again.
     */
    public void setFilteredList(ArrayList<NoteData> filteredList) {
        this.filteredList = filteredList;
    }

    private class ViewHolder {
        TextView textBody;
        TextView updateText;
        TextView createText;
    }

    public class NoteListFilter extends Filter {
        List<NoteData> items = new ArrayList<>();
        /**
         * Runs on a worker thread and builds a new list from filteredList each time. A note is
         * kept when its body contains the constraint as a case-sensitive substring; for example,
         * "Shop" matches "Shopping list" but not "shopping list". Notes with a null body never
         * match a non-empty constraint, and an empty constraint keeps every note.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            List<NoteData> items = new ArrayList<>();
            // getCount here is the adapter's count, that is, the number of rows shown before this
            // run.
            Log.d("aaaa", "リスト：getCount : " + getCount());
            if (constraint.length() != 0) {
                // データフィルタリング処理
                int size = filteredList.size();
                for (int i = 0; i < size; i++) {
                    NoteData data = filteredList.get(i);
                    // ** 絞り込み条件
                    if (data.getTextBody() != null && data.getTextBody().contains(constraint)) {
                        Log.d("aaa", "追加：" + data.getTextBody());
                        items.add(data);
                    }
                }
            } else {
                // フィルタ条件がない場合
                int size = filteredList.size();
                for (int i = 0; i < size; i++) {
                    NoteData data = filteredList.get(i);
                    items.add(data);
                }
            }

            FilterResults r = new FilterResults();
            r.count = items.size();
            r.values = items;

            return r;
        }

        /**
         * Runs on the UI thread with the result of performFiltering. clear and addAll act on
         * dataList, the ArrayAdapter's backing list, so the shown rows become exactly the matches.
         * With no matches, the list is left empty.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            Log.d("publishResults", "results :" + results.count);
            if (results.count > 0) {
                // update list
                List<NoteData> items = (List<NoteData>) results.values;
                clear();
                addAll(items);
                notifyDataSetChanged();
            } else {
                List<NoteData> items = (List<NoteData>) results.values;
                clear();
                addAll(items);
                notifyDataSetChanged();
            }
        }

    }
}
