package io.lumine.mythic.bukkit.utils.config.properties;

import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Base for one typed setting stored at a node in a YAML config. Subclasses supply compute(), which
 * parses a value, and getDefaultValue(). A scope selects the file or section to read. Sections
 * under named holders are cached in holderSections until the next load or section scope.
 */
public abstract class PropertyType<T> {

    protected final LuminePlugin plugin;
    protected ConfigurationSection config;
    protected final Map<String, ConfigurationSection> holderSections = new HashMap<>();
    protected String file = null;
    protected Object scope = null;
    protected boolean fileAbsolute;
    protected final String node;

    /**
     * setScope runs last because it calls load(), which reads this.plugin, so plugin and node must
     * already be assigned.
     */
    public PropertyType(LuminePlugin plugin, Object scope, String node) {
        plugin.registerProperty(this);
        this.plugin = plugin;
        this.node = node;
        setScope(scope);
    }

    /**
     * Reloads the property type's ConfigurationSection from the current file, if a file is set
     */
    public void reload() {
        load();
    }

    /**
     * Sets the scope of the property type. This supports {@code PropertyScope}, {@code File}, {@code ConfigurationSection}, file paths, and {@code null}
     *
     * @param scope will attempt to make use of the data from the given scope to load the property type's ConfigurationSection object
     */
    public void setScope(Object scope) {
        // Clearing config first means a file scope that fails to load never leaves the previous
        // section in place.
        this.config = null;
        this.scope = scope;

        if (scope == null) {
            this.file = null;
            this.fileAbsolute = false;
        } else if (scope instanceof PropertyScope) {
            this.file = ((PropertyScope) scope).get();
            this.fileAbsolute = false;
        } else if (scope instanceof File) {
            this.file = ((File) scope).getAbsolutePath();
            this.fileAbsolute = true;
        } else if (scope instanceof ConfigurationSection) {
            this.config = ((ConfigurationSection) scope);
            this.holderSections.clear();
            this.file = null;
        } else if (scope instanceof String) {
            this.file = ((String) scope);
            this.fileAbsolute = false;
        } else {
            // Let's not worry and just set it to file anyways
            this.file = scope.toString();
            this.fileAbsolute = false;
        }

        load();
    }

    /**
     * A null or empty file name loads nothing. config then stays as setScope left it: null, or the
     * given section.
     */
    private void load() {
        if (this.file == null) return;
        else if (this.file.isEmpty()) return;
        this.config = this.plugin.getPropertyConfig(this.file, this.fileAbsolute);
        this.holderSections.clear();
    }

    /**
     * Gets the value of this property from the property file
     * @return the value of this property from the property file
     * (or null if providing an invalid value)
     */
    public T get() {
        return compute(this.config, this.node);
    }

    /**
     * Gets the value of this property from a uniquely-named property within the property file
     * @param holder unique-name of a property within the property file
     * @return the value of this property from a uniquely-named property within the property file
     * (or null if providing an invalid value)
     */
    public T get(PropertyHolder holder) {
        return get(holder.getPropertyNode());
    }

    /**
     * Gets the value of this property from a uniquely-named property within the property file
     * @param holder unique-name of a property within the property file
     * @return the value of this property from a uniquely-named property within the property file
     * (or null if providing an invalid value)
     */
    public T get(String holder) {
        // Passes when a section is set or a file name is known. Without either, there is nothing
        // to look a holder up in.
        if (this.config == null && (this.file == null || this.file.isEmpty()))
            throw new IllegalArgumentException("Scope has not been set on property " + this.node);
        else

            holderSections.computeIfAbsent(holder, (key) -> this.config.getConfigurationSection(holder));
        return compute(this.holderSections.get(holder), this.node);
    }

    /**
     * Gets the value of this property from a ConfigurationSection from a uniquely-named property within the property file
     * @param section ConfigurationSection of a uniquely-named property within the property file
     * @return the value of this property from a ConfigurationSection from a uniquely-named property within the property file
     * (or null if providing an invalid value)
     */
    public T get(ConfigurationSection section) {
        if (this.config == null && (this.file == null || this.file.isEmpty()))
            throw new IllegalArgumentException("Scope has not been set on property " + this.node);
        else
            return compute(section, this.node);
    }

    /**
     * Gets the value of this property from a uniquely-named property within the property file
     * @param holder unique-name of a property within the property file
     * @param node node of the property to retrieve
     * @return the value of this property from a uniquely-named property within the property file
     * (or null if providing an invalid value)
     */
    public T get(PropertyHolder holder, String node) {
        return get(holder.getPropertyNode(), node);
    }

    /**
     * Gets the value of this property from a uniquely-named property within the property file
     * @param holder unique-name of a property within the property file
     * @param node node of the property to retrieve
     * @return the value of this property from a uniquely-named property within the property file
     * (or null if providing an invalid value)
     */
    public T get(String holder, String node) {
        if (this.config == null && (this.file == null || this.file.isEmpty()))
            throw new IllegalArgumentException("Scope has not been set on property " + this.node);
        else

            this.holderSections.computeIfAbsent(holder, (key) -> this.config.getConfigurationSection(holder));
        return compute(this.holderSections.get(holder), node);
    }

    /**
     * Gets the value of this property from a ConfigurationSection from a uniquely-named property within the property file
     * @param section ConfigurationSection of a uniquely-named property within the property file
     * @param node node of the property to retrieve
     * @return the value of this property from a ConfigurationSection from a uniquely-named property within the property file
     * (or null if providing an invalid value)
     */
    public T get(ConfigurationSection section, String node) {
        if (this.config == null && (this.file == null || this.file.isEmpty()))
            throw new IllegalArgumentException("Scope has not been set on property " + this.node);
        else
            return compute(section, node);
    }

    /**
     * Sets the given scope and gets the value of this property from it
     * @param scope scope to set as the config file to get the property value from
     * @return the value of this property from the given config file
     * (or null if providing an invalid value)
     */
    public T fget(Object scope) {
        setScope(scope);
        return compute(this.config, this.node);
    }

    /**
     * Sets the given scope and gets the value of this property from a uniquely-named property within it
     * @param scope scope to set as the config file to get the property value from
     * @param holder unique-name of a property within the property file
     * @return the value of this property from a uniquely-named property within the given config file
     * (or null if providing an invalid value)
     */
    public T fget(Object scope, PropertyHolder holder) {
        setScope(scope);
        return get(holder.getPropertyNode());
    }

    /**
     * Sets the given scope and gets the value of this property from a uniquely-named property within it
     * @param scope scope to set as the config file to get the property value from
     * @param holder unique-name of a property within the property file
     * @return the value of this property from a uniquely-named property within the given config file
     * (or null if providing an invalid value)
     */
    public T fget(Object scope, String holder) {
        setScope(scope);
        if (this.config == null && this.file == null)
            throw new IllegalArgumentException("Scope has not been set on property " + this.node);
        else
            this.holderSections.computeIfAbsent(holder, (key) -> this.config.getConfigurationSection(holder));
        return compute(this.holderSections.get(holder), this.node);
    }

    /**
     * Sets the given scope and gets the value of this property from a ConfigurationSection
     * @param scope scope to set as the config file
     * @param section ConfigurationSection to read the property value from
     * @return the value of this property from the given ConfigurationSection
     * (or null if providing an invalid value)
     */
    public T fget(Object scope, ConfigurationSection section) {
        setScope(scope);
        if (this.config == null && this.file == null)
            throw new IllegalArgumentException("Scope has not been set on property " + this.node);
        else
            return compute(section, this.node);
    }

    /**
     * Sets the given scope and gets the value of a node from a uniquely-named property within it
     * @param scope scope to set as the config file to get the property value from
     * @param holder unique-name of a property within the property file
     * @param node node of the property to retrieve
     * @return the value of the node from a uniquely-named property within the given config file
     * (or null if providing an invalid value)
     */
    public T fget(Object scope, PropertyHolder holder, String node) {
        setScope(scope);
        return get(holder.getPropertyNode(), node);
    }

    /**
     * Sets the given scope and gets the value of a node from a uniquely-named property within it
     * @param scope scope to set as the config file to get the property value from
     * @param holder unique-name of a property within the property file
     * @param node node of the property to retrieve
     * @return the value of the node from a uniquely-named property within the given config file
     * (or null if providing an invalid value)
     */
    public T fget(Object scope, String holder, String node) {
        setScope(scope);
        if (this.config == null && this.file == null)
            throw new IllegalArgumentException("Scope has not been set on property " + this.node);
        else
            this.holderSections.computeIfAbsent(holder, (key) -> this.config.getConfigurationSection(holder));
        return compute(this.holderSections.get(holder), node);
    }

    /**
     * Sets the given scope and gets the value of a node from a ConfigurationSection
     * @param scope scope to set as the config file
     * @param section ConfigurationSection to read the property value from
     * @param node node of the property to retrieve
     * @return the value of the node from the given ConfigurationSection
     * (or null if providing an invalid value)
     */
    public T fget(Object scope, ConfigurationSection section, String node) {
        setScope(scope);
        if (this.config == null && this.file == null)
            throw new IllegalArgumentException("Scope has not been set on property " + this.node);
        else
            return compute(section, node);
    }

    /**
     * Gets the value of this property from the property file
     * Sets the default value prop if unset in the current config file scope
     * @return the value of this property from the property file,
     * or the default value prop if unset in the current config file scope,
     * or null if providing an invalid value
     */
    public T getset() {
        if (!this.config.isSet(this.node)) {
            T newvalue = getDefaultValue();
            if (newvalue != null) set(newvalue);
        }
        return compute(this.config, this.node);
    }

    /**
     * Gets the value of this property from a uniquely-named property within the property file
     * Sets the default value prop if unset in the current config file scope
     * @param holder unique-name of a property within the property file
     * @return the value of this property from a uniquely-named property within the property file,
     * or the default value prop if unset in the current config file scope,
     * or null if providing an invalid value
     */
    public T getset(PropertyHolder holder) {
        // When the holder section does not exist yet, the default is still written under
        // "holder.node", which creates the section.
        final ConfigurationSection section = this.holderSections.computeIfAbsent(holder.getPropertyNode(), (key) -> this.config.getConfigurationSection(holder.getPropertyNode()));
        if (section == null || !section.isSet(this.node)) {
            T newvalue = getDefaultValue();
            if (newvalue != null) set(holder.getPropertyNode(), newvalue);
        }
        // The missing section was not cached, so get() looks it up again and sees the section the
        // write just created.
        return get(holder.getPropertyNode());
    }

    /**
     * Gets the value of this property from a uniquely-named property within the property file
     * Sets the default value prop if unset in the current config file scope
     * @param holder unique-name of a property within the property file
     * @return the value of this property from a uniquely-named property within the property file,
     * or the default value prop if unset in the current config file scope,
     * or null if providing an invalid value
     */
    public T getset(String holder) {
        if (this.config == null && (this.file == null || this.file.isEmpty()))
            throw new IllegalArgumentException("Scope has not been set on property " + this.node);
        else {
            final ConfigurationSection section = this.holderSections.computeIfAbsent(holder, (key) -> this.config.getConfigurationSection(holder));
            // Unlike the PropertyHolder overload, a missing holder section gets no default written
            // here.
            if (section != null && !section.isSet(this.node)) {
                T newvalue = getDefaultValue();
                if (newvalue != null) set(holder, newvalue);
            }
            // Now we don't know if there will be a section retrieved.
            return compute(section, this.node);
        }
    }

    /**
     * Sets the given scope and gets the value of this property from it
     * Sets the default value prop if unset in the given config file scope
     * @param scope scope to set as the config file to get the property value from
     * @return the value of this property from the given config file,
     * or the default value prop if unset in the given config file scope,
     * or null if providing an invalid value
     */
    public T fgetset(Object scope) {
        // setScope must come first, so that the isSet check reads the new scope.
        setScope(scope);
        if (!this.config.isSet(this.node)) {
            T newvalue = getDefaultValue();
            // fset applies the same scope again before writing, then saves.
            if (newvalue != null) fset(scope, newvalue);
        }
        return compute(this.config, this.node);
    }

    /**
     * Sets the given scope and gets the value of this property from a uniquely-named property within it
     * Sets the default value prop if unset in the given config file scope
     * @param scope scope to set as the config file to get the property value from
     * @param holder unique-name of a property within the property file
     * @return the value of this property from a uniquely-named property within the given config file,
     * or the default value prop if unset in the given config file scope,
     * or null if providing an invalid value
     */
    public T fgetset(Object scope, PropertyHolder holder) {
        setScope(scope);
        final ConfigurationSection section = this.holderSections.computeIfAbsent(holder.getPropertyNode(), (key) -> this.config.getConfigurationSection(holder.getPropertyNode()));
        if (section != null && !section.isSet(this.node)) {
            T newvalue = getDefaultValue();
            if (newvalue != null) fset(scope, holder.getPropertyNode(), newvalue);
        }
        return get(holder.getPropertyNode());
    }

    /**
     * Sets the given scope and gets the value of this property from a uniquely-named property within it
     * Sets the default value prop if unset in the given config file scope
     * @param scope scope to set as the config file to get the property value from
     * @param holder unique-name of a property within the property file
     * @return the value of this property from a uniquely-named property within the given config file,
     * or the default value prop if unset in the given config file scope,
     * or null if providing an invalid value
     */
    public T fgetset(Object scope, String holder) {
        setScope(scope);
        if (this.config == null && this.file == null)
            throw new IllegalArgumentException("Scope has not been set on property " + this.node);
        else {
            final ConfigurationSection section = this.holderSections.computeIfAbsent(holder, (key) -> this.config.getConfigurationSection(holder));
            if (section != null && !section.isSet(this.node)) {
                T newvalue = getDefaultValue();
                if (newvalue != null) fset(scope, holder, newvalue);
            }
            return compute(this.holderSections.get(holder), this.node);
        }
    }

    /**
     * section may be null when no scope or holder section exists. Each subclass returns its
     * default in that case.
     */
    protected abstract T compute(final ConfigurationSection section, final String node);

    protected abstract T getDefaultValue();

    /**
     * Sets the value of this property to the property file
     * @param v value to set to this property type node
     */
    public void set(PropertyHolder holder, T v) {
        set(holder.getPropertyNode(), v);
    }

    /**
     * Sets the value of this property to the property file
     * @param v value to set to this property type node
     */
    public void set(T v) {
        set((String) null, v);
    }

    /**
     * Sets the value of a this property to a uniquely-named property within the property file
     * @param holder uniquely-named node within the property file to set this property type node as a sub-node of
     * @param v value to set to this property type node
     */
    public void set(String holder, T v) {
        set(holder, v, true);
    }

    /**
     * Sets the value of a this property to a uniquely-named property within the property file
     * @param holder uniquely-named node within the property file to set this property type node as a sub-node of
     * @param v value to set to this property type node
     */
    public void set(String holder, T v, boolean save) {
        if (this.config == null) return;
        if (holder != null && !holder.isEmpty())
            this.config.set(holder + "." + this.node, v);
        else if (this.node != null && !this.node.isEmpty())
            this.config.set(this.node, v);
        else
            this.config.set(holder, v);
        // Saving needs the config to be a FileConfiguration. Any failure, including that cast, is
        // printed and not rethrown, and the in-memory value stays set.
        if (save) {
            try {
                ((FileConfiguration) this.config).save(this.plugin.getPropertyFile(this.file));
            } catch (Error | Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sets the given scope and sets the value of this property in it
     * @param scope scope to set as the config file to set the property value in
     * @param holder uniquely-named node within the given property file to set this property type node as a sub-node of
     * @param v value to set to this property type node
     */
    public void fset(Object scope, PropertyHolder holder, T v) {
        fset(scope, holder.getPropertyNode(), v);
    }

    /**
     * Sets the given scope and sets the value of this property in it
     * @param scope scope to set as the config file to set the property value in
     * @param v value to set to this property type node
     */
    public void fset(Object scope, T v) {
        setScope(scope);
        set(v);
    }

    /**
     * Sets the given scope and sets the value of a this property to a uniquely-named property within it
     * @param scope scope to set as the config file to set the property value in
     * @param holder uniquely-named node within the given property file to set this property type node as a sub-node of
     * @param v value to set to this property type node
     */
    public void fset(Object scope, String holder, T v) {
        setScope(scope);
        set(holder, v);
    }

    /**
     * Sets the value of this property to a property file, but does not flush it to the drive.
     * Use {@link PropertyType#fset(Object, Object)} if you want to flush automatically.
     * @param scope scope to set as the config file to set the property value in
     * @param holder uniquely-named node within the given property file to set this property type node as a sub-node of
     * @param v value to set to this property type node
     */
    public void fsetStaged(Object scope, PropertyHolder holder, T v) {
        fsetStaged(scope, holder.getPropertyNode(), v);
    }

    /**
     * Sets the value of this property to a property file, but does not flush it to the drive.
     * Use {@link PropertyType#fset(Object, Object)} if you want to flush automatically.
     * @param scope scope to set as the config file to set the property value in
     * @param v value to set to this property type node
     */
    public void fsetStaged(Object scope, T v) {
        // Passing false skips the save. The value exists only in the loaded config until something
        // saves that file.
        setScope(scope);
        set((String) null, v, false);
    }

    /**
     * Sets the value of this property to a property file, but does not flush it to the drive.
     * Use {@link PropertyType#fset(Object, Object)} if you want to flush automatically.
     * @param scope scope to set as the config file to set the property value in
     * @param holder uniquely-named node within the given property file to set this property type node as a sub-node of
     * @param v value to set to this property type node
     */
    public void fsetStaged(Object scope, String holder, T v) {
        setScope(scope);
        set(holder, v, false);
    }

    /**
     * Deletes this property in a property file
     * @param scope scope to set as the config file to delete the property value in
     * @param holder uniquely-named node within the given property file to set this property type node as a sub-node of
     */
    public void fdelete(Object scope, PropertyHolder holder) {
        fdelete(scope, holder.getPropertyNode());
    }

    /**
     * Deletes this property in a property file
     * @param scope scope to set as the config file to delete the property value in
     * @param holder uniquely-named node within the given property file to set this property type node as a sub-node of
     */
    public void fdelete(Object scope, String holder) {
        fdelete(scope, holder, true);
    }

    /**
     * Deletes this property in a property file, flushing it to the drive only if requested.
     * Use {@link PropertyType#fdelete(Object, String)} if you want to flush automatically.
     * @param scope scope to set as the config file to delete the property value in
     * @param holder uniquely-named node within the given property file to set this property type node as a sub-node of
     * @param save whether to save the property file after deletion
     */
    public void fdelete(Object scope, String holder, boolean save) {
        setScope(scope);
        // Builds the path by the same rules as set(). Setting a path to null in a Bukkit config
        // removes it.
        Object node = null;
        if (holder != null && !holder.isEmpty())
            node = this.node == null || this.node.isEmpty() ? holder : holder + "." + this.node;
        else if (this.node != null && !this.node.isEmpty())
            node = this.node;
        else
            node = holder;
        this.config.set((String) node, null);
        if (save) {
            try {
                ((FileConfiguration) this.config).save(this.plugin.getPropertyFile(this.file));
            } catch (Error | Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public LuminePlugin getPlugin() {
        return this.plugin;
    }

    public ConfigurationSection getConfig() {
        return this.config;
    }

    public String getFile() {
        return this.file;
    }

    /** Gets the scope last used for this property type
     * @return The scope last used for this property type
     * (null if the scope was set to null)
     */
    public Object getScope() {
        return this.scope;
    }

    public boolean isFileAbsolute() {
        return this.fileAbsolute;
    }

    public String getNode() {
        return this.node;
    }
}
