// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.server.controllers;

import com.solvelix.connect.client.core.ControllerException;
import com.solvelix.connect.model.LoginStatus;
import com.solvelix.connect.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Users, their passwords and preferences, in memory. */
public class UserController {
    private static final UserController INSTANCE = new UserController();
    private final Map<Integer, User> users = new ConcurrentHashMap<>();
    private final Map<Integer, String> passwords = new ConcurrentHashMap<>();
    private final Map<Integer, Map<String, String>> preferences = new ConcurrentHashMap<>();

    public static UserController getInstance() {
        return INSTANCE;
    }

    public void updateUser(User user, String password) {
        users.put(user.getId(), user);
        passwords.put(user.getId(), password);
    }

    public List<User> getAllUsers() throws ControllerException {
        return new ArrayList<>(users.values());
    }

    /** Finds a user by id, or by name when the id is null; null when there is none. */
    public User getUser(Integer userId, String userName) throws ControllerException {
        if (userId != null) {
            return users.get(userId);
        }
        return users.values().stream().filter(u -> u.getUsername().equals(userName)).findFirst().orElse(null);
    }

    public LoginStatus authorizeUser(String username, String plainPassword) throws ControllerException {
        User user = getUser(null, username);
        if (user == null || plainPassword == null || !plainPassword.equals(passwords.get(user.getId()))) {
            return new LoginStatus(LoginStatus.Status.FAIL, "Incorrect username or password.");
        }
        return new LoginStatus(LoginStatus.Status.SUCCESS, "");
    }

    public String getUserPreference(Integer userId, String name) throws ControllerException {
        return preferences.getOrDefault(userId, Map.of()).get(name);
    }

    public void setUserPreference(Integer userId, String name, String value) throws ControllerException {
        preferences.computeIfAbsent(userId, id -> new ConcurrentHashMap<>()).put(name, value);
    }
}
