/*
 * A string-collection setting tied to a settings namespace; its value is resolved against the
 * config manager registered for that namespace's app config id.
 */
package com.amazon.tv.config.compat;

import com.amazon.tv.config.ConfigStringCollection;

import java.util.Collection;

public class SettingStringList extends ConfigStringCollection {
    private final SettingsNamespace mNamespace;

    public SettingStringList(SettingsNamespace namespace,
                             String id,
                             Collection<String> defaultValues)
    {
        super(id, defaultValues);
        mNamespace = namespace;
    }

    public SettingStringList(String id,
                             Collection<String> defaultValues)
    {
        this(SettingsNamespace.Default, id, defaultValues);
    }

    public Collection<String> getValue() {
        // The manager is looked up on every call, so reads pick up a manager that was registered
        // after this setting was built.
        return super.getValue(ConfigManagerProvider.getConfigManager(mNamespace.getAppConfigId()));
    }
}
