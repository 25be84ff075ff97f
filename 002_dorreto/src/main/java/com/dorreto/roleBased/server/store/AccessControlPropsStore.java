/*
 * Caches the plugin's access-control settings in one volatile reference. getSnapshot lazily
 * reloads them from the plugin properties after invalidate. The persist methods write to
 * ExtensionController first and swap the cache only if that write succeeds. The reload and persist
 * paths share the instance lock, while init and update replace the reference without locking.
 */
package com.dorreto.roleBased.server.store;

import com.dorreto.roleBased.shared.model.AccessControlSettings;
import com.solvelix.connect.client.core.ControllerException;
import com.solvelix.connect.server.controllers.ExtensionController;

import java.util.Properties;

public class AccessControlPropsStore {
    /**
     * A null value means the settings are not loaded; volatile lets getSnapshot's unlocked first
     * read see a reference replaced by another thread.
     */
    private volatile AccessControlSettings settings;

    public void init(Properties properties) {
        this.settings = fromProperties(properties);
    }

    public void update(Properties properties) {
        this.settings = fromProperties(properties);
    }

    /** 清除缓存的设置，下次读取时从数据库重新加载 */
    public void invalidate() {
        this.settings = null;
    }

    public AccessControlSettings getSnapshot() {
        // The settings are copied into a local so that the value returned is the one checked, even
        // if invalidate runs at the same time.
        AccessControlSettings s = settings;
        if (s == null) {
            synchronized (this) {
                // The check is repeated under the lock so that threads which all saw null trigger
                // only one database reload.
                if (settings == null) {
                    // A ControllerException here surfaces as a RuntimeException from getSnapshot,
                    // and the settings stay null.
                    reloadFromDatabase();
                }
                s = settings;
            }
        }
        return s;
    }

    public void reloadFromDatabase() {
        try {
            Properties props = ExtensionController.getInstance()
                    .getPluginProperties("Role-Based Access Control");

            this.settings = fromProperties(props);
        } catch (ControllerException e) {
            throw new RuntimeException("Failed to load server users from MC", e);
        }
    }

    /** 只写用户相关的属性 */
    public void persistUsersOnly(AccessControlSettings updated) {
        if (updated == null) throw new IllegalArgumentException("updated settings is null");
        synchronized (this) {
            try {
                Properties newProps = updated.toUserPropertiesOnly();
                ExtensionController.getInstance().setPluginProperties("Role-Based Access Control", newProps, true);

                // The whole updated object is cached, although only its user properties were
                // written.
                this.settings = updated;
            } catch (Exception e) {
                throw new RuntimeException("Failed to persist RBAC users-only properties", e);
            }
        }
    }
    public void persistAll(AccessControlSettings updated) {
        if (updated == null) throw new IllegalArgumentException("updated settings is null");
        synchronized (this) {
            try {
                // 1) toProperties() 生成 Properties
                Properties newProps = updated.toProperties();

                // 2) 写入 MC 持久化
                ExtensionController.getInstance()
                        .setPluginProperties("Role-Based Access Control", newProps);

                // 3) 成功后再替换 settings（保证失败不污染内存）
                this.settings = updated;

            } catch (Exception e) {
                throw new RuntimeException("Failed to persist RBAC properties", e);
            }
        }
    }

    private AccessControlSettings fromProperties(Properties properties) {
        // A new object is built on each call, so readers holding an older snapshot are never
        // mutated by a reload.
        AccessControlSettings loaded = new AccessControlSettings();
        loaded.fromProperties(properties);
        return loaded;
    }

}
