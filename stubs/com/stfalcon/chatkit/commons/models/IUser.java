// Stand-in for ChatKit (com.stfalcon:chatkit): the author of a message.
package com.stfalcon.chatkit.commons.models;

public interface IUser {

    String getId();

    String getName();

    String getAvatar();
}
