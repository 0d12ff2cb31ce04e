/*
 * Holds a recipe's title, image, description and score as public fields with matching getters and
 * setters. The constructor starts the strings empty and the score at 0, so reading a field before
 * setting it gives an empty value rather than null.
 */
package com.lorvevia.recetario.beans;

public class RecipeDetail {
    public String description;

    public String title;
    public String image;
    public int score;

    public RecipeDetail() {
        score = 0;
        title = "";
        image = "";
        description = "";
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public int getScore() {
        return score;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setRating(int mCurrentIndex){}
    public void setVotes(int mFoundCurrentIndex){}
}
