/*
 * Named subtype of ArrayList of User, adding no members of its own.
 */
package cn.quabevex.app.entity;

import java.util.ArrayList;

public class UserArrayList extends ArrayList<User> {
}
