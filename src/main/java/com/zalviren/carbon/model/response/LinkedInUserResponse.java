/*
 * Holds a profile's id, its first and last names as LocalizedName objects and a ProfilePicture. It
 * does not extend BaseResponse, so it has no return code or error. Its field types are written
 * fully qualified although the same classes are imported.
 */
package com.zalviren.carbon.model.response;

import com.zalviren.carbon.model.entity.linkedin.LocalizedName;
import com.zalviren.carbon.model.entity.linkedin.ProfilePicture;

public class LinkedInUserResponse {

    private String id;
    private com.zalviren.carbon.model.entity.linkedin.LocalizedName firstName;
    private com.zalviren.carbon.model.entity.linkedin.LocalizedName lastName;
    private com.zalviren.carbon.model.entity.linkedin.ProfilePicture profilePicture;

    public String getId() {
        return id;
    }

    public com.zalviren.carbon.model.entity.linkedin.LocalizedName getFirstName() {
        return firstName;
    }

    public com.zalviren.carbon.model.entity.linkedin.LocalizedName getLastName() {
        return lastName;
    }

    public com.zalviren.carbon.model.entity.linkedin.ProfilePicture getProfilePicture() {
        return profilePicture;
    }
}
