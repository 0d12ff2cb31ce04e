/*
 * Holds one full recipe record, with its title, ingredients, preparation, two image strings, notes
 * and int fields such as ids, rating, kind, status, hits, visibility and order, and carries it
 * across Android Parcels. writeToParcel flattens every field, and CREATOR rebuilds an object
 * through the Parcel constructor, which hands off to readFromParcel, so the two methods must use
 * one sequence. Both non-parcel constructors leave visibility and order at 0, and the empty one
 * also sets every string to "" and every other int to 0.
 */
package com.lorvevia.recetario.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * writeToParcel and readFromParcel must keep the same order: eight ints, five strings, order, then
 * notasReceta. Changing one side only shifts every later field.
 */
public class RowRecetaDesc implements Parcelable {
    public int _id;
    public int visibility;
    public int rating;
    public int order;
    public int idGrupo;
    public int hits;
    public int idTipo;
    public int kind;
    public int status;

    public String ingredientes;
    public String imagenURL;
    public String image;
    public String preparacion;
    public String titulo;
    public String notasReceta;

    /**
     * visibility and order start at 0.
     */
    public RowRecetaDesc(String titulo, String ingredientes, String preparacion, int _id, int kind, String image, String imagenURL, int idGrupo, int idTipo, int rating, String notasReceta, int status, int hits) {
        this._id = _id;
        this.titulo = titulo;
        this.ingredientes = ingredientes;
        this.preparacion = preparacion;
        this.kind = kind;
        this.image = image;
        this.imagenURL = imagenURL;
        this.idGrupo = idGrupo;
        this.idTipo = idTipo;
        this.rating = rating;
        this.notasReceta = notasReceta;
        this.status = status;
        this.hits = hits;

        this.visibility = 0;
        this.order = 0;
    }

    public int getIdGrupo() {
        return idGrupo;
    }

    public int getIdTipo() {
        return idTipo;
    }

    public int getOrder() {
        return order;
    }

    public int getHits() {
        return hits;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public void setIdGrupo(int idGrupo) {
        this.idGrupo = idGrupo;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setIdTipo(int idTipo) {
        this.idTipo = idTipo;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setImagenURL(String imagenURL) {
        this.imagenURL = imagenURL;
    }

    public void setIngredientes(String ingredientes) {
        this.ingredientes = ingredientes;
    }

    public void setNotasReceta(String notasReceta) {
        this.notasReceta = notasReceta;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPreparacion(String preparacion) {
        this.preparacion = preparacion;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public void setId(int _id) {
        this._id = _id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Ints go out as _id, idGrupo, idTipo, rating, kind, status, hits, visibility, which is
        // not the declaration order; readFromParcel takes them in this same order.
        out.writeInt(_id);
        out.writeInt(idGrupo);
        out.writeInt(idTipo);
        out.writeInt(rating);
        out.writeInt(kind);
        out.writeInt(status);
        out.writeInt(hits);
        out.writeInt(visibility);

        // writeString accepts null, so a null string field comes back as null after unparceling.
        out.writeString(titulo);
        out.writeString(ingredientes);
        out.writeString(preparacion);
        out.writeString(image);
        out.writeString(imagenURL);
        // order is written between imagenURL and notasReceta, not with the other ints;
        // readFromParcel reads it at the same place.
        out.writeInt(order);
        out.writeString(notasReceta);
    }

    /**
     * Android looks up this static field by the name CREATOR when rebuilding a RowRecetaDesc from
     * a Parcel; newArray gives typed arrays for parceled arrays.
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
     * Strings start as "" here, while in the Parcel constructor each value comes from the parcel.
     */
    public RowRecetaDesc() {
        _id = 0;
        titulo = "";
        ingredientes = "";
        preparacion = "";
        kind = 0;
        image = "";
        imagenURL = "";
        idGrupo = 0;
        idTipo = 0;
        rating = 0;
        notasReceta = "";
        status = 0;
        hits = 0;

        visibility = 0;
        order = 0;
    }

    public RowRecetaDesc(Parcel in) {
        // All fifteen fields start at Java defaults and are then overwritten by readFromParcel.
        readFromParcel(in);
    }

    /**
     * Reads from the parcel's current position, so the parcel must sit at the start of data
     * written by writeToParcel; since it is public, it can also refill an existing object.
     */
    public void readFromParcel(Parcel in) {
        _id = in.readInt();
        idGrupo = in.readInt();
        idTipo = in.readInt();
        rating = in.readInt();
        kind = in.readInt();
        status = in.readInt();
        hits = in.readInt();
        visibility = in.readInt();

        titulo = in.readString();
        ingredientes = in.readString();
        preparacion = in.readString();
        image = in.readString();
        imagenURL = in.readString();
        order = in.readInt();
        notasReceta = in.readString();
    }
}
