// Stand-in for ChatKit (com.stfalcon:chatkit): a message in the list.
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

public interface IMessage {

    String getId();

    String getText();

    IUser getUser();

    Date getCreatedAt();
}
