/*
 * Holds one scanned entry: id, title, message, a type code from the TYPE_ constants, three
 * date-time strings, an original and a saved ImageFileInfo, and a checked flag that the database
 * handler never stores. The copy constructor, clone and ObjectClone differ in whether the two
 * ImageFileInfo objects end up shared.
 */
package kr.co.cyvotec.naongwscanner.database;

public class ScanImageListItem implements Cloneable{

    public int id;
    public String title;
    public String message;
    public int type;
    public String create_datetime;
    public String update_dateTime;
    public String upload_dateTime;
    public ImageFileInfo orgFileInfo;
    public ImageFileInfo saveFileInfo;
    public boolean isChecked;

    /**
     * These codes are stored in the type column as an INTEGER, and TYPE_NONE is the constructor
     * default.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_NAMECARD = 2;
    public static final int TYPE_WHITE_BOARD = 3;
    public static final int TYPE_MEMO = 4;
    public static final int TYPE_PPT = 5;
    public static final int TYPE_XLS = 6;
    public static final int TYPE_DOC = 7;

    @Override
    public String toString() {
        return "ScanImageListItem{" +
                ", orgFileInfo=" + orgFileInfo +
                ", saveFileInfo=" + saveFileInfo +
                ", title='" + title + '\'' +
                '}';
    }

    /**
     * Every String starts empty and both file-info objects are created, so getters and the
     * handler's getOrgFileInfo().getPath() calls do not hit null on a new item.
     */
    public ScanImageListItem() {
        id = 0;
        title = "";
        message = "";
        type = TYPE_NONE;
        create_datetime = "";
        update_dateTime = "";
        upload_dateTime = "";
        orgFileInfo = new ImageFileInfo();
        saveFileInfo = new ImageFileInfo();
        isChecked = false;
    }

    /**
     * Builds new ImageFileInfo objects and copies path, name, size and thumbnail path field by
     * field, so edits to the copy's file info do not reach other. Passing null, or an other whose
     * file-info fields are null, throws NullPointerException.
     */
    public ScanImageListItem(ScanImageListItem other) {
        this.id = other.getId();
        this.title = other.getTitle();
        this.message = other.getMessage();
        this.type = other.getType();
        this.create_datetime = other.getCreateDateTime();
        this.update_dateTime = other.getUpdateDateTime();
        this.upload_dateTime = other.getUploadDateTime();

        this.orgFileInfo = new ImageFileInfo();
        this.orgFileInfo.setPath(other.orgFileInfo.getPath());
        this.orgFileInfo.setName(other.orgFileInfo.getName());
        this.orgFileInfo.setSize(other.orgFileInfo.getSize());
        this.orgFileInfo.setThumnailPath(other.orgFileInfo.getThumnailPath());

        this.saveFileInfo = new ImageFileInfo();
        this.saveFileInfo.setPath(other.saveFileInfo.getPath());
        this.saveFileInfo.setName(other.saveFileInfo.getName());
        this.saveFileInfo.setSize(other.saveFileInfo.getSize());
        this.saveFileInfo.setThumnailPath(other.saveFileInfo.getThumnailPath());

        this.isChecked = other.getIsChecked();
    }

    /**
     * Object.clone copies fields only, so the clone shares orgFileInfo and saveFileInfo with this
     * item; use ObjectClone for separate copies.
     */
    public Object clone() throws CloneNotSupportedException{
        return super.clone();
    }

    /**
     * Clones the item, then replaces both file-info references with their own clones, so the
     * result shares no file-info object with other. Any exception is swallowed and null is
     * returned, for example when other or one of its file infos is null.
     */
    public static ScanImageListItem ObjectClone(ScanImageListItem other) {
        ScanImageListItem cloneItem = null;
        try{

            cloneItem =  (ScanImageListItem) other.clone();
            cloneItem.orgFileInfo = (ImageFileInfo) other.orgFileInfo.clone();
            cloneItem.saveFileInfo = (ImageFileInfo) other.saveFileInfo.clone();
        }catch( Exception e ) {

        }

        return cloneItem;
    }

    /**
     * Stores the reference as given, without copying, so later changes to fileInfo show through
     * this item.
     */
    public void setOrgFileInfo(ImageFileInfo fileInfo) {
        this.orgFileInfo = fileInfo;
    } public void setSaveFileInfo(ImageFileInfo fileInfo) {
        this.saveFileInfo = fileInfo;
    }
    public ImageFileInfo getOrgFileInfo() {
        return orgFileInfo;
    } public ImageFileInfo getSaveFileInfo() {
        return saveFileInfo;
    }

    public void setId(int id) {
        this.id = id;
    }
    public int getId(){
        return this.id;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getTitle(){
        return this.title;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public String getMessage(){
        return this.message;
    }
    public void setType(int type ) { this.type = type; }
    public int getType() { return this.type; }
    public void setCreateDateTime(String dateTime) {
        this.create_datetime = dateTime;
    }
    public String getCreateDateTime(){
        return this.create_datetime;
    }
    public void setUpdateDateTime(String dateTime) {
        this.update_dateTime = dateTime;
    }
    public String getUpdateDateTime(){
        return this.update_dateTime;
    }
    public void setUploadDateTime(String dateTime) {
        this.upload_dateTime = dateTime;
    }
    public String getUploadDateTime(){
        return this.upload_dateTime;
    }
    public void setIsChecked(boolean isChecked) { this.isChecked = isChecked; }
    public boolean getIsChecked() { return this.isChecked; }

}
