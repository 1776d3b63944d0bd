/*
 * Binds a list of DialogMenuData items to rows of a popup-menu layout. Each row shows a title, an
 * optional summary and an optional icon. One position, fixed at construction, can be marked
 * disabled. getView greys that row and isEnabled reports it as not selectable, so both methods
 * must read the same disablePosition. Icons appear only after setDisplayIcon(true), and only for
 * items whose icon id is not -1. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package jp.sn.alonesoft.simplenotepad.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.sn.alonesoft.simplenotepad.R;
import jp.sn.alonesoft.simplenotepad.dataclass.DialogMenuData;

public class DialogMenuAdapter extends ArrayAdapter<DialogMenuData> {

    /**
     * Default value for disablePosition. List positions start at 0, so no row matches it and every
     * row stays enabled.
     */
    private static final int INVALID_POSITION = -1;

    Context context;

    private int layoutId;
    private ArrayList<DialogMenuData> dataList;

    /**
     * Holds only the holder of the row bound last. Each row keeps its own holder in its view tag.
     */
    private ViewHolder holder;

    private int disablePosition;
    private boolean isDisplayIcon;

    public DialogMenuAdapter(Context context, ArrayList<DialogMenuData> dataList) {
        this(context, dataList, INVALID_POSITION);
    }

    /**
     * disablePosition is a list index; for example, 2 greys out the third row. The 0 resource id
     * passed to super goes unused because getView inflates layoutId itself.
     */
    public DialogMenuAdapter(Context context, ArrayList<DialogMenuData> dataList, int disablePosition) {
        super(context, 0, dataList);
        this.context = context;
        layoutId = R.layout.list_item_popup_menu;
        this.dataList = dataList;
        this.disablePosition = disablePosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(layoutId, null);
            holder = new ViewHolder();
            holder.menuTitle = convertView.findViewById(R.id.text_menu);
            holder.menuSummary = convertView.findViewById(R.id.text_menu_summary);
            holder.icon = convertView.findViewById(R.id.menu_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DialogMenuData data = dataList.get(position);
        holder.menuTitle.setText(data.getMenuTitle());
        // A null or empty summary hides the summary view with GONE, so it takes no space. Both
        // branches are needed because a recycled row may still show a summary from an earlier
        // item.
        if (data.getSummary() != null && !"".equals(data.getSummary())) {
            holder.menuSummary.setVisibility(View.VISIBLE);
            holder.menuSummary.setText(data.getSummary());
        } else {
            holder.menuSummary.setVisibility(View.GONE);
        }

        // Enabled state, background and colours are set in both branches because a recycled view
        // may still carry the other state.
        if (position == disablePosition) {
            convertView.setEnabled(false);
            convertView.setBackgroundColor(Color.rgb(220, 220, 220));
            holder.menuTitle.setTextColor(getColorFromResources(context, R.color.colorDialogMenuItemTextDisable));
            holder.icon.setColorFilter(getColorFromResources(context, R.color.colorDialogMenuItemTextDisable));
        } else {
            convertView.setEnabled(true);
            // Restores the theme's touch-feedback background, which the disabled branch replaces
            // with flat grey.
            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            convertView.setBackgroundResource(outValue.resourceId);
            holder.menuTitle.setTextColor(getColorFromResources(context, R.color.colorDialogMenuItemText));
            TypedValue typedValue = new TypedValue();
            // The icon tint comes from the theme attribute customIconColor, resolved to a colour
            // resource id before it is looked up.
            context.getTheme().resolveAttribute(R.attr.customIconColor, typedValue, true);
            holder.icon.setColorFilter(getColorFromResources(context, typedValue.resourceId));
        }

        // An icon id of -1 marks an item with no icon.
        if (isDisplayIcon && data.getIconResId() != -1) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(data.getIconResId());
        } else {
            holder.icon.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public DialogMenuData getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        if (position == disablePosition) {
            return false;
        }
        return true;
    }

    /**
     * Context.getColor exists from API 23 (M). Older versions fall back to Resources.getColor.
     */
    private int getColorFromResources(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    public boolean isDisplayIcon() {
        return isDisplayIcon;
    }

    /**
     * Applies only to rows bound after the call. Visible rows keep their icon state until they are
     * redrawn.
     */
    public void setDisplayIcon(boolean displayIcon) {
        isDisplayIcon = displayIcon;
    }

    private class ViewHolder {
        ImageView icon;
        TextView menuTitle;
        TextView menuSummary;
    }
}
