/*
 * Holds one note together with its sort number, so a backup can bring back the note's place in the
 * custom order.
 */
package jp.sn.alonesoft.simplenotepad.dataclass;

/**
 * バックアップ用の1ノートのデータ(並び順つき)
 */
public class BackupNoteData extends NoteData {

    private int sortNumber;

    public int getSortNumber() {
        return sortNumber;
    }

    public void setSortNumber(int sortNumber) {
        this.sortNumber = sortNumber;
    }
}
