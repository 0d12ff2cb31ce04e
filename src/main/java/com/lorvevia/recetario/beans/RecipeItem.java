package com.lorvevia.recetario.beans;

/**********************************************************************************************
     One recipe row of the list; the title is stored capitalized.
*/
public class RecipeItem {
	public String title;
	public int id;
	public int favorites;
	public int rank;
	public String image;
	public String category;
	public int rating;
	public int score;
	public int badge;
	public int noteCount;
	public int kind;
	public String summary;
	public String date;
	public String author;
	public int visits;
	public int downloads;
	public int highlight;
    public int flags;
	public int comments;

	/**
	 * The title must be non-null and at least one character long; "tORTILLA DE patatas" becomes
	 * "Tortilla de patatas". image is not set here, and the adapter calls image.equals, so image
	 * must be set before binding.
	 */
	public RecipeItem(String title, int id, String category) {
		this.id = id;
		this.title = title.substring(0, 1).toUpperCase()
				+ title.substring(1, title.length()).toLowerCase();

		this.favorites = 0;
		this.noteCount = 0;
		this.rank = 0;
		this.score = 0;
		this.badge = 0;
		this.category = category;
		this.rating = 0;
		this.comments = 0;
		this.kind = 0;
		this.summary = "";
		this.highlight = 0;
		this.flags = 0;
	}

	@Override
	public String toString() {
		// Only &quot; is turned back into a quote; the adapter passes the result through
		// Html.fromHtml for the title.
		return this.title.replaceAll("&quot;", "\"");
	}
}
