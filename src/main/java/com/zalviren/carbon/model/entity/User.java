/*
 * User entity stored in Realm and built from JSON:API user resources. fromJsonApi fills the
 * profile fields and leaves accounts empty. Email, placeId, token and connection stay unset until
 * their setters are called. Equality and hashing depend only on the id, and the two factory
 * methods produce users with no profile data.
 */
package com.zalviren.carbon.model.entity;

import com.zalviren.carbon.model.base.ShakerResultItem;
import com.zalviren.carbon.model.entity.jsonapi.BaseUserJsonApi;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

public class User extends RealmObject implements ShakerResultItem {

    @PrimaryKey
    private long id;

    private String uid;

    private String email;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    private String title;

    private String company;

    private String bio;

    @SerializedName("place_address")
    private String placeAddress;

    @SerializedName("place_id")
    private String placeId;

    @SerializedName("picture_url")
    private String pictureUrl;

    private String token;

    @SerializedName("is_ghost")
    private boolean isGhost;

    /**
     * Initialized empty, so a freshly built user has a list to add to rather than null.
     */
    private RealmList<Account> accounts = new RealmList<>();

    private Connection connection;

    /**
     * Copies the profile attributes one by one and parses the string id with Long.parseLong. A
     * null resource or a non-numeric id throws.
     */
    public static User fromJsonApi(BaseUserJsonApi jsonApi) {
        User user = new User();
        user.id = Long.parseLong(jsonApi.getId());
        user.uid = jsonApi.getUid();
        user.firstName = jsonApi.getFirstName();
        user.lastName = jsonApi.getLastName();
        user.title = jsonApi.getTitle();
        user.company = jsonApi.getCompany();
        user.bio = jsonApi.getBio();
        user.placeAddress = jsonApi.getPlaceAddress();
        user.pictureUrl = jsonApi.getPictureUrl();
        user.isGhost = jsonApi.isGhost();
        return user;
    }

    /**
     * Null input gives an empty list. Each element goes through the single-resource version, so
     * one bad element stops the whole list.
     */
    public static List<User> fromJsonApi(List<? extends BaseUserJsonApi> jsonApis) {
        List<User> users = new ArrayList<>();
        if (jsonApis != null) {
            for (BaseUserJsonApi jsonApi : jsonApis) {
                users.add(fromJsonApi(jsonApi));
            }
        }
        return users;
    }

    /**
     * Returns a user with every field at its default, including id 0.
     */
    public static User getRawUser() {
        return new User();
    }

    /**
     * Sets only the id. Passing null throws when the Long is unboxed into the long field.
     */
    public static User getUnknownUser(Long id) {
        User user = new User();
        user.id = id;
        return user;
    }

    /**
     * Missing names count as empty and the joined result is trimmed. A first name "Ana" with a
     * null last name gives "Ana", and two null names give an empty string.
     */
    public String getFullName() {
        return ((firstName != null ? firstName : "") + " " + (lastName != null ? lastName : "")).trim();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getPlaceAddress() {
        return placeAddress;
    }

    public void setPlaceAddress(String placeAddress) {
        this.placeAddress = placeAddress;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isGhost() {
        return isGhost;
    }

    public RealmList<Account> getAccounts() {
        return accounts;
    }

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof User && ((User) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
