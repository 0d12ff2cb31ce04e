/*
 * Binds a list of RecipeItem objects to rows inflated from titrecetaspeq. onCreateViewHolder
 * inflates a row, looks up its views once in RecipeViewHolder and stores the parent's context in a
 * field. onBindViewHolder then uses that context for resources and Picasso loads, and
 * getFileFromPath uses it to turn content URIs into files through getDataPath. The list passed in
 * is stored, not copied, so getItemCount, getItem and binding all read its current contents.
 * Marker strings in an item's image and negative values in rating, downloads and downloaded decide
 * how each row is drawn.
 */
package com.lorvevia.recetario;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.lorvevia.recetario.beans.RecipeItem;

import java.io.File;
import java.util.List;

/**********************************************************************************************
      Adapter of the recipe list: it binds the texts, images and rating of every recipe item
   to its row in the RecyclerView.
*/
public class RecipeListAdapter extends RecyclerView.Adapter<RecipeListAdapter.RecipeViewHolder> {
    /**
     * Package-private and shared with whoever built the adapter; binding also writes shortened
     * dates back into these items.
     */
    List<RecipeItem> recipes;                       //  Internal reference to recipe items
    /**
     * Set by each onCreateViewHolder; onBindViewHolder and getFileFromPath dereference it, so they
     * rely on a holder having been created first.
     */
    private Context context;                    //  Context remembered from last creation

    /**
     * Stores the list reference as given; a null list makes getItemCount throw.
     */
    RecipeListAdapter(List<RecipeItem> recipeItems) {
        this.recipes = recipeItems;
    }

    @Override
    public int getItemCount() {
        return recipes.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

/**********************************************************************************************
      Content URIs are resolved through the content resolver, any other path is used as it is.
   Returns null when a content URI can't be resolved.
*/
    public File getFileFromPath(String path) {
        File file;
        // Only strings starting with "content" go through the resolver; anything else, such as an
        // absolute file path, is wrapped as it is, and nothing checks that the returned File
        // exists.
        if(path.startsWith("content")) {
            Uri dataFinded = Uri.parse(path);
            // Uses the context field rather than a parameter, so it needs a prior
            // onCreateViewHolder.
            String filePath = getDataPath(context, dataFinded);
            // getDataPath signals failure with the empty string; turning that into null lets
            // onBindViewHolder fall back to a drawable.
            if(filePath.equals("")) return null;
            file = new File(filePath);
        } else {
            file = new File(path);
        }
        return file;
    }

/**********************************************************************************************
      Reads the data column of the URI; returns an empty string when the query fails.
*/
    public String getDataPath(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            // Projecting only the DATA column keeps the cursor to that one column.
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
            // A missing column throws here, and a null cursor from query throws one step earlier;
            // both land in the catch.
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // The result of moveToFirst isn't checked: on an empty cursor getString throws and the
            // catch returns the empty string.
            cursor.moveToFirst();
            String path = cursor.getString(columnIndex);
            cursor.close();
            return path;
        } catch (Exception e) {
            // The cursor is non-null only if the failure came after query returned, so only then
            // is there something to close.
            if(cursor != null) cursor.close();
            return "";
        }
    }

    /**
     * A position outside 0 to size minus one throws IndexOutOfBoundsException.
     */
    public RecipeItem getItem(int index) {
        return recipes.get(index);
    }

/**********************************************************************************************
      Fills one row with the data of its recipe item.
*/
    @Override
    public void onBindViewHolder(RecipeViewHolder recipeViewHolder, int i) {
        // Holders are recycled, so every icon and text below is set in both branches; a view
        // hidden for one item would otherwise stay hidden when the holder shows another.
        RecipeItem recipeItem = recipes.get(i);

/**********************************************************************************************
      Highlighted rows get a green background; the home icon is only shown for items of kind 4
   without image.
*/
        if(recipeItem.highlight == 1)
            recipeViewHolder.container.setBackgroundResource(R.color.verdesuave);
        else
            recipeViewHolder.container.setBackgroundResource(R.color.transparente);

        // image is dereferenced without a null check here and in the marker tests below, so every
        // item needs a non-null image.
        if(recipeItem.kind == 4) {
            if(recipeItem.image.equals("NO_IMAGE"))
                recipeViewHolder.homeIcon.setVisibility(View.VISIBLE);
            else
                recipeViewHolder.homeIcon.setVisibility(View.INVISIBLE);
        } else {
            recipeViewHolder.homeIcon.setVisibility(View.INVISIBLE);
        }

/**********************************************************************************************
      The "more / less recipes" rows only show their text.
*/
        if(recipeItem.image.equals("MASRECETAS") || recipeItem.image.equals("MENOSRECETAS")) {
            // toString turns &quot; back into quotes; unlike the title, this text is not passed
            // through Html.fromHtml.
            recipeViewHolder.moreText.setText(recipeItem.toString());
            recipeViewHolder.rowLayout.setVisibility(View.GONE);
            recipeViewHolder.moreText.setVisibility(View.VISIBLE);
            // Returning early leaves the icons, image, rating and texts as the previous item left
            // them; rowLayout is hidden, and the else branch shows it again for the next normal
            // item.
            return;
        } else {
            recipeViewHolder.moreText.setVisibility(View.GONE);
            recipeViewHolder.rowLayout.setVisibility(View.VISIBLE);
        }

/**********************************************************************************************
      The notes and starred icons are only shown when their counters are not zero.
*/
        if(recipeItem.hasNotes == 0)
            recipeViewHolder.notesIcon.setVisibility(View.INVISIBLE);
        else
            recipeViewHolder.notesIcon.setVisibility(View.VISIBLE);

        // hasNotes drives notesIcon and favorite drives starredIcon. The starred icon uses GONE
        // and frees its space, while the notes icon only turns INVISIBLE.
        if(recipeItem.favorite == 0) {
            recipeViewHolder.starredIcon.setVisibility(View.GONE);
        } else {
            recipeViewHolder.starredIcon.setVisibility(View.VISIBLE);
        }

/**********************************************************************************************
      The image comes from a local file or content URI, a default picture chosen by category,
   or a remote URL.
*/
        if( !recipeItem.image.equals("MASRECETAS") && !recipeItem.image.equals("")) {
            // Any image containing "http" or ".com" anywhere counts as remote; a local path such
            // as /sdcard/Pictures/tarta.jpg has neither and stays in this branch.
            if( !recipeItem.image.contains("http") && !recipeItem.image.contains(".com")) {
                // NOIMG picks a default drawable from the category, NO_IMAGE shows the app icon,
                // and any other string is read as a file path or content URI.
                if( !recipeItem.image.equals("NOIMG")) {
                    if( !recipeItem.image.equals("NO_IMAGE")) {
                        File file = getFileFromPath(recipeItem.image);
                        if(file != null) {
                            // Picasso loads the file off the main thread and sets it on
                            // recipeImage when ready.
                            Picasso.with(context).load(file).into(recipeViewHolder.recipeImage);
                        } else {
                            // Reached only when a content URI couldn't be resolved; plain paths
                            // always give a File.
                            recipeViewHolder.recipeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.cocinatradicio));
                        }
                    } else {
                        recipeViewHolder.recipeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon));
                    }
                } else {
                    int idImg = R.drawable.sinimagen;
                    // The category is read as "group - subgroup". For "Tradicional - Pescado",
                    // defaultCat[1] is "Pescado" and picks pescaito. The subgroup rules are
                    // checked first, so they win over the group.
                    // A category without subgroup goes by its group alone.
                    String defaultCat[] = recipeItem.category.split(" - ");
                    if(defaultCat != null && defaultCat.length > 0) {
                        // Rules run in order and stop at the first match: "Olla - Postres" takes
                        // pastelitochoc from its subgroup, while "Microondas" has no subgroup and
                        // takes microondes because it starts with "Micr".
                        if(defaultCat.length > 1 && defaultCat[1].equals("Pescado"))
                            idImg = R.drawable.pescaito;
                        else if(defaultCat.length > 1 && (defaultCat[1].equals("Carne") || defaultCat[1].equals("Aves")))
                            idImg = R.drawable.asadito;
                        else if(defaultCat.length > 1 && (defaultCat[1].equals("Postres") || defaultCat[1].equals("Tartas") || defaultCat[1].equals("Chocolate")))
                            idImg = R.drawable.pastelitochoc;
                        else if(defaultCat.length > 1 && (defaultCat[1].equals("Pates") || defaultCat[1].startsWith("Mermela")))
                            idImg = R.drawable.lasmasvisitadas;

                        else if(defaultCat[0].startsWith("Therm"))
                            idImg = R.drawable.thermomix;
                        else if(defaultCat[0].startsWith("Tradi"))
                            idImg = R.drawable.cocinatradicio;
                        else if(defaultCat[0].startsWith("Oll"))
                            idImg = R.drawable.olla_presion;
                        else if(defaultCat[0].startsWith("Micr"))
                            idImg = R.drawable.microondes;
                        else if(defaultCat[0].startsWith("Otro"))
                            idImg = R.drawable.otros_bebidas;
                        else if(defaultCat[0].startsWith("Chef") || defaultCat[0].startsWith("My"))
                            idImg = R.drawable.robot;
                        recipeViewHolder.recipeImage.setImageDrawable(context.getResources().getDrawable(idImg));
                    } else {
                        recipeViewHolder.recipeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.sinimagen));
                    }
                }
            } else {
                // Remote images are fit and center-cropped to the ImageView, with the app icon
                // shown on error; only categories starting with "Recetas publicadas" also get
                // CircleTransformation.
                if(recipeItem.category.startsWith("Recetas publicadas")) {
                    RequestCreator request = Picasso.with(context).load(recipeItem.image);
                    // RequestCreator methods change this same request, so their return values can
                    // be ignored; fit defers the load until recipeImage has been measured.
                    request.fit();
                    request.centerCrop();
                    request.transform(new CircleTransformation());
                    request.error(R.drawable.icon);
                    request.into(recipeViewHolder.recipeImage);
                } else {
                    RequestCreator request = Picasso.with(context).load(recipeItem.image);
                    request.fit();
                    request.centerCrop();
                    request.error(R.drawable.icon);
                    request.into(recipeViewHolder.recipeImage);
                }
            }
        }

/**********************************************************************************************
      Star rating; a negative value hides the bar.
*/
        if(recipeItem.rating < 0) {
            // A negative rating also switches the date line below to a prefixed form: -10 for the
            // daily notice, and any other negative value for last connection.
            recipeViewHolder.ratingBar.setVisibility(View.GONE);
        } else {
            recipeViewHolder.ratingBar.setRating(recipeItem.rating);
            if( !recipeItem.image.equals("MASRECETAS") && !recipeItem.image.equals("MENOSRECETAS"))
                recipeViewHolder.ratingBar.setVisibility(View.VISIBLE);
            else
                recipeViewHolder.ratingBar.setVisibility(View.INVISIBLE);
        }

/**********************************************************************************************
      Title, author, date and category texts.
*/
        recipeViewHolder.titleText.setText(Html.fromHtml(recipeItem.toString()));
        // kind chooses the author prefix: 1 or 11 for a note, 3 or 13 for a photo, 4 hides the
        // line, and any other kind is read as a shared recipe.
        if(recipeItem.kind == 1 || recipeItem.kind == 11) {
            recipeViewHolder.userText.setVisibility(View.VISIBLE);
            recipeViewHolder.userText.setText("Nota publicada por " + recipeItem.author);
        } else if(recipeItem.kind == 3 || recipeItem.kind == 13) {
            recipeViewHolder.userText.setVisibility(View.VISIBLE);
            recipeViewHolder.userText.setText("Foto publicada por " + recipeItem.author);
        } else if(recipeItem.kind == 4)
            recipeViewHolder.userText.setVisibility(View.INVISIBLE);
        else {
            recipeViewHolder.userText.setVisibility(View.VISIBLE);
            recipeViewHolder.userText.setText("Compartida por " + recipeItem.author);
        }

        // An author beginning with "(Recetario en modo" is shown as it is, replacing the prefixed
        // text set above.
        if (recipeItem.author != null && recipeItem.author.startsWith("(Recetario en modo"))
            recipeViewHolder.userText.setText(recipeItem.author);
        // Without this a null author would read, for example, "Compartida por null".
        if(recipeItem.author == null)
            recipeViewHolder.userText.setText("");

        // Dates over 10 characters are cut to their first 10, so a 19-character value keeps 10.
        // The cut is written back into the item, so later binds and other readers of the list see
        // the short value; rows whose author starts with "(Recetario en modo" keep the full date.
        if(recipeItem.date != null && !recipeItem.date.equals("") && recipeItem.date.length() > 10 && (recipeItem.author == null || !recipeItem.author.startsWith("(Recetario en modo")))
            recipeItem.date = recipeItem.date.substring(0, 10);
        recipeViewHolder.dateText.setText(recipeItem.date);
        // Runs after the plain setText so it overrides it; for example, rating -10 gives "Aviso
        // del día: " followed by the date.
        if(recipeItem.rating < 0) {
            if(recipeItem.rating == -10)
                recipeViewHolder.dateText.setText("Aviso del día: " + recipeItem.date);
            else
                recipeViewHolder.dateText.setText("Última conexión: " + recipeItem.date);
        }
        // Checked last so a null date shows a single space instead of text such as "Última
        // conexión: null".
        if(recipeItem.date == null)
            recipeViewHolder.dateText.setText(" ");

        recipeViewHolder.typeText.setText(recipeItem.category);
        if(recipeItem.category == null)
            recipeViewHolder.typeText.setText(" ");

/**********************************************************************************************
      Visits and downloads summary.
*/
        String summary = "Vista " + recipeItem.visits + " veces - ";
        // Visits 0 and 1 both read "Vista 1 vez - "; for example, 5 visits and 2 downloads give
        // "Vista 5 veces - Descargada 2 veces", and 0 downloads add "Sin descargas ".
        if(recipeItem.visits == 1)
            summary = "Vista 1 vez - ";
        if(recipeItem.visits == 0)
            summary = "Vista 1 vez - ";
        if(recipeItem.downloads == 0)
            summary += "Sin descargas ";
        else if(recipeItem.downloads == 1)
            summary += "Descargada 1 vez";
        else
            summary += "Descargada " + recipeItem.downloads + " veces";

        // kind 4 replaces the whole summary with the photo count, so visits 7 gives "Fotos
        // publicadas: 7".
        if(recipeItem.kind == 4) {
            summary = "Fotos publicadas: " + recipeItem.visits;
        }

        // downloads of -1 moves the date into the summary, blanks the date line and hides the
        // rating bar; the download icon then shows only when visits is 69, while other rows show
        // it when downloaded is 1.
        if(recipeItem.downloads == -1) {
            summary = recipeItem.date;
            recipeViewHolder.dateText.setText(" ");
            recipeViewHolder.ratingBar.setVisibility(View.GONE);
            if(recipeItem.visits == 69)
                recipeViewHolder.downloadIcon.setVisibility(View.VISIBLE);
            else
                recipeViewHolder.downloadIcon.setVisibility(View.GONE);
        } else if(recipeItem.downloaded == 1) {
            recipeViewHolder.downloadIcon.setVisibility(View.VISIBLE);
        } else {
            recipeViewHolder.downloadIcon.setVisibility(View.GONE);
        }

        // A null author empties the summary, overriding the kind 4 and -1 forms above.
        if(recipeItem.author == null)
            summary = "";
        recipeViewHolder.visitsText.setText(summary);

        // As the last step, a downloaded value of -9 shows the rating bar even when a negative rating or
        // downloads of -1 hid it earlier.
        // Every other row shows the summary again, which a recycled holder may have hidden.
        if(recipeItem.downloaded == -9) {
            recipeViewHolder.ratingBar.setVisibility(View.VISIBLE);
            recipeViewHolder.visitsText.setVisibility(View.GONE);
        } else {
            recipeViewHolder.visitsText.setVisibility(View.VISIBLE);
        }
    }

/**********************************************************************************************
      Inflates the row layout and remembers the context for later loads.
*/
    @Override
    public RecipeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself; the parent is still
        // passed so the layout params come from it.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.titrecetaspeq, viewGroup, false);
        RecipeViewHolder recipeViewHolder = new RecipeViewHolder(itemView);
        // Each creation overwrites the field with this parent's context, which later binds use.
        context = viewGroup.getContext();
        return recipeViewHolder;
    }

/**********************************************************************************************
      Holds the views of one row; the click and context menu handlers are empty.
*/
    public static class RecipeViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener, View.OnClickListener {
        ImageView starredIcon;
        ImageView homeIcon;
        ImageView recipeImage;              //  ImageView for the preview
        RatingBar ratingBar;
        TextView titleText;
        TextView typeText;
        TextView visitsText;
        TextView userText;
        TextView dateText;
        /**
         * Shows the text of "more / less recipes" rows in place of rowLayout.
         */
        TextView moreText;
        ImageView downloadIcon;
        ImageView notesIcon;
        LinearLayout container;
        LinearLayout rowLayout;

        /**
         * Looks each view up once so binding avoids findViewById; an id absent from the layout
         * leaves its field null.
         */
        RecipeViewHolder(View v) {
            super(v);
            ratingBar = (RatingBar) v.findViewById(R.id.estrellas);
            container = (LinearLayout) v.findViewById(R.id.lyContenido);
            moreText = (TextView) v.findViewById(R.id.lyPubliListaRecetas);
            rowLayout = (LinearLayout) v.findViewById(R.id.lyPrincipalFila);
            starredIcon = (ImageView) v.findViewById(R.id.starredLista);
            homeIcon = (ImageView) v.findViewById(R.id.btnHomeUsuario);
            downloadIcon = (ImageView) v.findViewById(R.id.bajada);
            notesIcon = (ImageView) v.findViewById(R.id.notas);
            recipeImage = (ImageView) v.findViewById(R.id.imgReceta);
            titleText = (TextView) v.findViewById(R.id.trackTitulo);
            typeText = (TextView) v.findViewById(R.id.trackTipo);
            visitsText = (TextView) v.findViewById(R.id.trackVisitas);
            userText = (TextView) v.findViewById(R.id.usuario_receta);
            dateText = (TextView) v.findViewById(R.id.fecha_receta);
            // Only the context menu listener is set on the row here; onClick is not registered
            // with v in this constructor.
            v.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View v) {
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        }
    }
}
