/*
 * The list is stored as given and count is set apart from it, so count need not equal the list's
 * size.
 */
package app.model;

import java.util.ArrayList;

/**
 * The chat's other users and how many of them are online.
 */
public class OnlineUsers {
    private ArrayList users;
    private int count;


    public OnlineUsers(ArrayList users, int count) {
        this.users = users;
        this.count = count;
    }


    public ArrayList getUsers() {
        return users;
    }


    public int getCount() {
        return count;
    }

}
