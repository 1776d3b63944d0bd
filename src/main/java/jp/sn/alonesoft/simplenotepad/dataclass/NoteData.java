/*
 * Carries one note row: its id, body text, and update and creation dates. The dates are kept as
 * plain strings with no parsing, and each field is filled through its own setter. BackupNoteData
 * extends it with a sort number.
 */
package jp.sn.alonesoft.simplenotepad.dataclass;

/**
 * 1ノートのデータ
 */
public class NoteData {

    private int id;
    private String textBody;
    private String updateDate;
    private String createDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTextBody() {
        return textBody;
    }

    public void setTextBody(String textBody) {
        this.textBody = textBody;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
