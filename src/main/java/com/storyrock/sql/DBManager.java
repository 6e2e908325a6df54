/*
 * Wraps one embedded Derby connection in a lazily created singleton. Call connectToDatabase first;
 * every other method uses that connection. Each statement is prepared once and cached by its SQL
 * text. bind fills a cached statement in order, insert runs it and returns the generated id, and
 * the select methods turn rows into assets or name-to-id maps. close commits pending work when
 * auto-commit is off, then drops the connection and the cache so a later connect starts afresh.
 */
package com.storyrock.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Data access to the content database, an embedded Apache Derby database opened by name under
 * derby.system.home. One instance serves the whole installer.
 */
public final class DBManager {

    /**
     * Loaded by name in connectToDatabase, so the Derby jar only has to be on the classpath at run
     * time.
     */
    private static final String DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";

    /**
     * The type column stores the enum constant's name, for example CLIP_ART.
     */
    private static final String INSERT_IMAGE_ASSET =
            "INSERT INTO IMAGE_ASSETS (NAME, PATH, TYPE, CATEGORY_ID) VALUES (?, ?, ?, ?)";
    private static final String DELETE_IMAGE_ASSET = "DELETE FROM IMAGE_ASSETS WHERE ID = ?";
    private static final String SELECT_MATCHING_SETS = "SELECT NAME, ID FROM MATCHING_SETS";
    private static final String SELECT_MATCHING_SET_STYLES =
            "SELECT NAME, ID FROM MATCHING_SET_STYLES WHERE MATCHING_SET_ID = ?";
    private static final String SELECT_THEME_ASSET = "SELECT NAME, PATH, CATEGORY_ID FROM THEME_ASSETS WHERE ID = ?";
    /** A null category keeps the stored one. */
    private static final String UPDATE_THEME_ASSET = "UPDATE THEME_ASSETS SET NAME = ?, PATH = ?, MATCHING_SET_ID = ?,"
            + " MATCHING_SET_STYLE_ID = ?, CATEGORY_ID = COALESCE(?, CATEGORY_ID) WHERE ID = ?";
    /**
     * Column order here must match the argument order in insertThemeAsset: name, path, category,
     * set, style.
     */
    private static final String INSERT_THEME_ASSET =
            "INSERT INTO THEME_ASSETS (NAME, PATH, CATEGORY_ID, MATCHING_SET_ID, MATCHING_SET_STYLE_ID) VALUES (?, ?, ?, ?, ?)";
    private static final String DELETE_THEME_ASSET = "DELETE FROM THEME_ASSETS WHERE ID = ?";
    private static final String INSERT_TAG = "INSERT INTO TAGS (ASSET_ID, TAG) VALUES (?, ?)";
    private static final String SELECT_CATEGORY = "SELECT ID FROM CATEGORIES WHERE NAME = ? AND PARENT_ID = ?";
    private static final String INSERT_CATEGORY = "INSERT INTO CATEGORIES (NAME, PARENT_ID) VALUES (?, ?)";
    private static final String DELETE_CATEGORY = "DELETE FROM CATEGORIES WHERE ID = ?";

    /**
     * Every query constant is listed here so prepareQueries can compile them all up front.
     */
    private static final List<String> QUERIES = List.of(INSERT_IMAGE_ASSET, DELETE_IMAGE_ASSET, SELECT_MATCHING_SETS,
            SELECT_MATCHING_SET_STYLES, SELECT_THEME_ASSET, UPDATE_THEME_ASSET, INSERT_THEME_ASSET,
            DELETE_THEME_ASSET, INSERT_TAG, SELECT_CATEGORY, INSERT_CATEGORY, DELETE_CATEGORY);

    /**
     * Guarded by getInstance's class lock; the instance methods themselves are not synchronised.
     */
    private static DBManager instance;

    /**
     * Null before connectToDatabase and again after close.
     */
    private Connection connection;
    /**
     * Keyed by the exact SQL string, so each constant maps to one reused PreparedStatement.
     */
    private final Map<String, PreparedStatement> statements = new HashMap<>();

    private DBManager() {
    }

    /**
     * Synchronised so that two threads asking at once still get the same instance.
     */
    public static synchronized DBManager getInstance() {
        if (instance == null) {
            instance = new DBManager();
        }
        return instance;
    }

    /**
     * Opens an existing database for writing; a database that isn't there is not created. Without auto-commit
     * the work stays in one transaction until close.
     */
    public void connectToDatabase(String name, String user, String password, boolean autoCommit)
            throws ClassNotFoundException, SQLException {
        Class.forName(DRIVER);
        // The URL carries no create attribute, so Derby only opens a database that already exists
        // under derby.system.home.
        connection = DriverManager.getConnection("jdbc:derby:" + name, user, password);
        // With autoCommit false nothing is committed until close() commits.
        connection.setAutoCommit(autoCommit);
    }

    /**
     * The returned ResultSet is left open for the caller to read and close.
     */
    public ResultSet executeQuery(String sql) throws SQLException {
        return connection.createStatement().executeQuery(sql);
    }

    public int executeUpdate(String sql) throws SQLException {
        // Unlike executeQuery, this statement is closed as soon as the update count is returned.
        try (Statement statement = connection.createStatement()) {
            return statement.executeUpdate(sql);
        }
    }

    /** Prepares every statement this class runs; any not prepared here is prepared on first use. */
    public void prepareQueries() throws SQLException {
        // Preparing up front makes a malformed query fail here instead of on first use.
        for (String sql : QUERIES) {
            statement(sql);
        }
    }

    public int insertImageAsset(ImageAsset asset) throws SQLException {
        return insert(INSERT_IMAGE_ASSET, asset.getName(), asset.getPath(), asset.getType().name(), asset.getCategoryId());
    }

    public void deleteImageAssetById(int id) throws SQLException {
        bind(DELETE_IMAGE_ASSET, id).executeUpdate();
    }

    /** Every matching set's id by its name. */
    public TreeMap<String, Integer> getAllMatchingSets() throws SQLException {
        // A TreeMap keeps the names sorted; if two rows share a name, the later row's id wins.
        return namedIds(bind(SELECT_MATCHING_SETS));
    }

    /** The styles of one matching set, their ids by their names. */
    public TreeMap<String, Integer> getMatchingSetStyles(Integer matchingSetId) throws SQLException {
        return namedIds(bind(SELECT_MATCHING_SET_STYLES, matchingSetId));
    }

    /** The stored theme with this id, or null. */
    public ThemeAsset getThemeAssetById(int id) throws SQLException {
        // try-with-resources closes the rows, but the cached statement stays open for reuse.
        try (ResultSet rows = bind(SELECT_THEME_ASSET, id).executeQuery()) {
            if (!rows.next()) {
                return null;
            }
            // The id comes from the argument, not the row, since the query only selects name, path
            // and category.
            ThemeAsset theme = new ThemeAsset(id, rows.getString(1), rows.getString(2));
            // getInt returns 0 when CATEGORY_ID is SQL NULL.
            theme.setCategoryId(rows.getInt(3));
            return theme;
        }
    }

    /** Stores the theme's name, path and matching set; with updateCategory its category too. */
    public void updateThemeAsset(ThemeAsset theme, boolean updateCategory) throws SQLException {
        // With updateCategory false the fifth parameter is null; COALESCE(NULL, CATEGORY_ID) then
        // keeps the stored category. For example, category 7 stored and updateCategory false
        // leaves 7.
        bind(UPDATE_THEME_ASSET, theme.getName(), theme.getPath(), id(theme.getMatchingSet()), id(theme.getMatchingSetStyle()),
                updateCategory ? theme.getCategoryId() : null, theme.getId()).executeUpdate();
    }

    public int insertThemeAsset(ThemeAsset theme) throws SQLException {
        return insert(INSERT_THEME_ASSET, theme.getName(), theme.getPath(), theme.getCategoryId(),
                id(theme.getMatchingSet()), id(theme.getMatchingSetStyle()));
    }

    /**
     * A theme with no matching set or style gives null, which bind stores as an SQL NULL.
     */
    private static Integer id(KeyValue<String, Integer> named) {
        return named == null ? null : named.getValue();
    }

    public void deleteThemeAssetById(int id) throws SQLException {
        bind(DELETE_THEME_ASSET, id).executeUpdate();
    }

    public void insertTagForAssetId(String tag, int assetId) throws SQLException {
        // The assetId goes first to match INSERT_TAG's column order (ASSET_ID, TAG), the reverse
        // of this method's parameters.
        bind(INSERT_TAG, assetId, tag).executeUpdate();
    }

    /** The category with this name under the parent, as its name and id, or null. */
    public KeyValue<String, Integer> getCategoryByNameAndParentId(String name, int parentId) throws SQLException {
        try (ResultSet rows = bind(SELECT_CATEGORY, name, parentId).executeQuery()) {
            // The key is the name passed in, since the query only selects the ID.
            return rows.next() ? new KeyValue<>(name, rows.getInt(1)) : null;
        }
    }

    public int insertCategory(String name, int parentId) throws SQLException {
        return insert(INSERT_CATEGORY, name, parentId);
    }

    public void deleteCategoryById(int id) throws SQLException {
        bind(DELETE_CATEGORY, id).executeUpdate();
    }

    /** Commits what is pending and closes the connection; a failure here is only reported. */
    public void close() {
        // Calling close twice, or before connecting, does nothing.
        if (connection == null) {
            return;
        }
        try {
            // The cached statements are closed before the commit and the connection close.
            for (PreparedStatement statement : statements.values()) {
                statement.close();
            }
            if (!connection.getAutoCommit()) {
                connection.commit();
            }
            connection.close();
        } catch (SQLException ex) {
            // A failed close is printed and swallowed, so callers never see this exception.
            System.err.println("Closing the database failed: " + ex.getMessage());
        } finally {
            // Runs even on failure, so the next connectToDatabase starts with an empty cache and
            // no stale statements.
            statements.clear();
            connection = null;
        }
    }

    private PreparedStatement statement(String sql) throws SQLException {
        PreparedStatement statement = statements.get(sql);
        if (statement == null) {
            // Only INSERT statements ask for generated keys, and insert() relies on them to return
            // the new row's id.
            statement = sql.startsWith("INSERT")
                    ? connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)
                    : connection.prepareStatement(sql);
            statements.put(sql, statement);
        }
        return statement;
    }

    private PreparedStatement bind(String sql, Object... values) throws SQLException {
        PreparedStatement statement = statement(sql);
        // JDBC parameters are 1-based, so values[0] binds to parameter 1.
        for (int i = 0; i < values.length; i++) {
            if (values[i] == null) {
                // setNull needs a SQL type; every null this class passes is an id, so INTEGER is
                // used.
                statement.setNull(i + 1, Types.INTEGER);
            } else {
                // Each call binds every parameter again, so values left over from an earlier use
                // of the cached statement are overwritten.
                statement.setObject(i + 1, values[i]);
            }
        }
        return statement;
    }

    private int insert(String sql, Object... values) throws SQLException {
        PreparedStatement statement = bind(sql, values);
        statement.executeUpdate();
        try (ResultSet keys = statement.getGeneratedKeys()) {
            // A single-row insert yields exactly one key, so the first row's first column is the
            // new id.
            keys.next();
            return keys.getInt(1);
        }
    }

    /**
     * Expects column 1 to be the name and column 2 the id, as both matching-set queries select
     * them.
     */
    private static TreeMap<String, Integer> namedIds(PreparedStatement query) throws SQLException {
        TreeMap<String, Integer> ids = new TreeMap<>();
        try (ResultSet rows = query.executeQuery()) {
            while (rows.next()) {
                ids.put(rows.getString(1), rows.getInt(2));
            }
        }
        return ids;
    }
}
