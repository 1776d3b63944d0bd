/*
 * Callback contract that a note list item uses to report a tap or a long press, passing its
 * NoteData.
 */
package jp.sn.alonesoft.simplenotepad.listener;

import jp.sn.alonesoft.simplenotepad.dataclass.NoteData;

/**
 * メモリストのアイテムに設定されるコールバック処理
 */
public interface OnNoteListListener {
    void onNoteListItemClickListener(NoteData clickedNoteData);
    void onNoteListItemLongClickListener(NoteData longClickedNoteData);
}
