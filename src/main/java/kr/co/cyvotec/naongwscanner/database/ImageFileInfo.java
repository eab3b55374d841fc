/*
 * Describes one image file by directory, base name, thumbnail path, size and an exist flag, and
 * getFullPath joins directory and name into a .jpg path. ScanImageListItem holds two of these, and
 * the database handler reads and writes some of their fields.
 */
package kr.co.cyvotec.naongwscanner.database;

public class ImageFileInfo implements Cloneable {
    public String name;
    public String path;
    public String thumnailPath;
    public int size;
    public boolean exist;
    /**
     * Strings start empty rather than null, so getFullPath on a fresh object yields "/.jpg".
     */
    public ImageFileInfo() {
        name = "";
        path = "";
        thumnailPath = "";
        size = 0;
        exist = false;
    }

    @Override
    public String toString() {
        return "ImageFileInfo{" +
                "name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", thumnailPath='" + thumnailPath + '\'' +
                ", size=" + size +
                ", exist=" + exist +
                '}';
    }

    /**
     * Object.clone copies the five fields as they are; the Strings are shared but cannot change.
     */
    public Object clone() throws CloneNotSupportedException{
        return super.clone();
    }

    public void setName(String name) {
        this.name = name;
    } public void setPath(String path) {
        this.path = path;
    } public void setThumnailPath(String thumnailPath) {
        this.thumnailPath = thumnailPath;
    } public void setSize(int size) {
        this.size = size;
    } public void setExist(boolean exist) {
        this.exist = exist;
    } public String getName(){
        return this.name;
    } public String getPath(){
        return this.path;
    } public String getThumnailPath(){
        return this.thumnailPath;
    } public int getSize(){
        return this.size;
    } public boolean getExist() {
        return this.exist;
    }

    /**
     * Example: path "/sdcard/scan" and name "doc1" give "/sdcard/scan/doc1.jpg"; a name that
     * already ends in ".jpg" comes out as "doc1.jpg.jpg".
     */
    public String getFullPath() {
        return getPath() + "/" + getName() +".jpg";
    }

}
