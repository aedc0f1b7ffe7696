package io.realm;

// Written by hand in place of the code Realm's annotation processor generates from the app's
// SessionManager (its stored fields id, token and user); generated code, not outside code.
public interface com_zalviren_carbon_provider_manager_session_SessionManagerRealmProxyInterface {

    int realmGet$id();

    void realmSet$id(int value);

    String realmGet$token();

    void realmSet$token(String value);

    com.zalviren.carbon.model.entity.User realmGet$user();

    void realmSet$user(com.zalviren.carbon.model.entity.User value);
}
