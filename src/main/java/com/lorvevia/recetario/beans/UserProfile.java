/*
 * Holds a user's profile: id, name and avatar as public fields, and email, bio, country, city,
 * website and phone as private fields reached only through getters and setters. The constructor
 * sets every string to "" and id to 0, so reading any field before a setter gives an empty value
 * rather than null. Setters store whatever they receive, null included.
 */
package com.lorvevia.recetario.beans;

public class UserProfile {
    /**
     * Private fields change only through their setters, unlike name, avatar and id, which callers
     * may also assign directly.
     */
    private String email;
    public String name;
    private String bio;
    private String country;
    public String avatar;
    private String city;
    private String website;
    private String phone;
    public int id;

    public UserProfile() {
        id = 0;
        name = "";
        avatar = "";
        city = "";
        country = "";
        bio = "";
        website = "";
        email = "";
        phone = "";
    }

    public String getEmail() {
        return email;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public String getBio() {
        return bio;
    }

    public String getWebsite() {
        return website;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public int getId() {
        return id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setId(int id) {
        this.id = id;
    }
}
