package com.alnerel.photovideohide1.model;

/** A media folder (bucket) with the path of its newest file as thumbnail. */
public class BucketItem {

    public int id;
    public String bucketName;
    public String thumbnailPath;
    public boolean isImage;

    public BucketItem(int id, String name, String thumbnailPath, boolean isImage) {
        this.id = id;
        this.bucketName = name;
        this.thumbnailPath = thumbnailPath;
        this.isImage = isImage;
    }

    /** Same bucket and same kind: a folder holding photos and videos gives two items. */
    @Override
    public boolean equals(Object o) {
        return o instanceof BucketItem && ((BucketItem) o).id == id && ((BucketItem) o).isImage == isImage;
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields equals compares; the name and thumbnail do not count.
        return 31 * id + (isImage ? 1 : 0);
    }
}
