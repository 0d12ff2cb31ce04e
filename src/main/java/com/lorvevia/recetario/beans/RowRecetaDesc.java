package com.lorvevia.recetario.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * writeToParcel and readFromParcel must keep the same order: eight ints, five strings, order, then
 * description. Changing one side only shifts every later field.
 */
public class RowRecetaDesc implements Parcelable {
    public int id;
    public int visibility;
    public int rating;
    public int order;
    public int views;
    public int hits;
    public int downloads;
    public int kind;
    public int status;

    public String author;
    public String category;
    public String image;
    public String date;
    public String title;
    public String description;

    /**
     * Parameters map to fields under other names: origen to kind, votos to views, desc to
     * downloads, total to rating, mensajes to description, activa to status and imagen to hits.
     * visibility and order start at 0.
     */
    public RowRecetaDesc(String title, String author, String date, int id_rec, int origen, String url_img, String category, int votos, int desc, int total, String mensajes, int activa, int imagen) {
        this.id = id_rec;
        this.title = title;
        this.author = author;
        this.date = date;
        this.kind = origen;
        this.image = url_img;
        this.category = category;
        this.views = votos;
        this.downloads = desc;
        this.rating = total;
        this.description = mensajes;
        this.status = activa;
        this.hits = imagen;

        this.visibility = 0;
        this.order = 0;
    }

    public int getViews() {
        return views;
    }

    public int getDownloads() {
        return downloads;
    }

    public int getOrder() {
        return order;
    }

    public int getHits() {
        return hits;
    }

    public void setVisibility(int hasForum) {
        this.visibility = hasForum;
    }

    public void setViews(int votes) {
        this.views = votes;
    }

    public void setRating(int stars) {
        this.rating = stars;
    }

    public void setDownloads(int commentNum) {
        this.downloads = commentNum;
    }

    public void setOrder(int favStars) {
        this.order = favStars;
    }

    public void setCategory(String type) {
        this.category = type;
    }

    public void setAuthor(String user) {
        this.author = user;
    }

    public void setDescription(String notes) {
        this.description = notes;
    }

    public void setHits(int imagesNum) {
        this.hits = imagesNum;
    }

    public void setStatus(int paymentsList) {
        this.status = paymentsList;
    }

    public void setImage(String previewImg) {
        this.image = previewImg;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setKind(int source) {
        this.kind = source;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeInt(views);
        out.writeInt(downloads);
        out.writeInt(rating);
        out.writeInt(kind);
        out.writeInt(status);
        out.writeInt(hits);
        out.writeInt(visibility);

        out.writeString(title);
        out.writeString(author);
        out.writeString(date);
        out.writeString(image);
        out.writeString(category);
        // order is written between category and description, not with the other ints;
        // readFromParcel reads it at the same place.
        out.writeInt(order);
        out.writeString(description);
    }

    /**
     * Both Creator methods work with RowRecetaDesc, so unmarshalling goes through
     * RowRecetaDesc(Parcel).
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public RowRecetaDesc createFromParcel(Parcel in) {
            return new RowRecetaDesc(in);
        }
        @Override
        public RowRecetaDesc[] newArray(int size) {
            return new RowRecetaDesc[size];
        }
    };

    /**
     * Strings start as empty text rather than null.
     */
    public RowRecetaDesc() {
        id = 0;
        title = "";
        author = "";
        date = "";
        kind = 0;
        image = "";
        category = "";
        views = 0;
        downloads = 0;
        rating = 0;
        description = "";
        status = 0;
        hits = 0;

        visibility = 0;
        order = 0;
    }

    public RowRecetaDesc(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        id = in.readInt();
        views = in.readInt();
        downloads = in.readInt();
        rating = in.readInt();
        kind = in.readInt();
        status = in.readInt();
        hits = in.readInt();
        visibility = in.readInt();

        title = in.readString();
        author = in.readString();
        date = in.readString();
        image = in.readString();
        category = in.readString();
        order = in.readInt();
        description = in.readString();
    }
}
