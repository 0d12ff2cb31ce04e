package com.lorvevia.recetario.beans;

/**********************************************************************************************
     One recipe row of the list; the title is stored capitalized.
*/
public class RecipeItem {
	public String title;
	public int id;
	public int hasNotes;
	public int groupId;
	public String image;
	public String category;
	public int rating;
	public int typeId;
	public int downloaded;
	public int favorite;
	public int kind;
	public String plainTitle;
	public String date;
	public String author;
	public int visits;
	public int downloads;
	public int highlight;
    public int notificationId;
	public int authorId;

	/**
	 * The title must be non-null and at least one character long; "tORTILLA DE patatas" becomes
	 * "Tortilla de patatas". image is not set here, and the adapter calls image.equals, so image
	 * must be set before binding.
	 */
	public RecipeItem(String title, int id, String category) {
		this.id = id;
		this.title = title.substring(0, 1).toUpperCase()
				+ title.substring(1, title.length()).toLowerCase();

		this.hasNotes = 0;
		this.favorite = 0;
		this.groupId = 0;
		this.typeId = 0;
		this.downloaded = 0;
		this.category = category;
		this.rating = 0;
		this.authorId = 0;
		this.kind = 0;
		this.plainTitle = "";
		this.highlight = 0;
		this.notificationId = 0;
	}

	@Override
	public String toString() {
		// Only &quot; is turned back into a quote; the adapter passes the result through
		// Html.fromHtml for the title.
		return this.title.replaceAll("&quot;", "\"");
	}
}
