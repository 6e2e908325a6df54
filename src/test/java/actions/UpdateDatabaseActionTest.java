/*
 * Tests the database update action against a Derby database rebuilt before each test from
 * schema.sql plus a few seed rows. Each test writes serialized asset maps to newImageAssets.dat
 * and newThemeAssets.dat in a temporary installation folder. It runs install, and in some tests
 * rollback, then reads results back through query. The database name comes from a resource and
 * Derby keeps it under derby.system.home, so every test uses one database path and freshDatabase
 * resets it.
 */
package actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.install4j.runtime.installer.StandInContext;
import com.storyrock.sql.ImageAsset;
import com.storyrock.sql.ThemeAsset;
import com.storyrock.util.Res;
import com.myjavatools.lib.Files;

import host.HostExample;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The update action on a real Derby database made from schema.sql under derby.system.home. */
class UpdateDatabaseActionTest {

    private static final String DATABASE = Res.get("database.name");

    @TempDir
    File installDir;

    private StandInContext context;

    @BeforeEach
    void freshDatabase() throws Exception {
        try {
            // Shutting the database down releases Derby's hold on its files before the folder is
            // deleted; Derby reports even a successful shutdown as an SQLException.
            DriverManager.getConnection("jdbc:derby:" + DATABASE + ";shutdown=true");
        } catch (SQLException shutDownOrAbsent) {
            // shut down, or never made
        }
        Files.deleteFile(new File(System.getProperty("derby.system.home"), DATABASE));
        try (Connection connection = DriverManager.getConnection("jdbc:derby:" + DATABASE + ";create=true", "APP", "APP");
             Statement statement = connection.createStatement()) {
            String schema = new String(getClass().getResourceAsStream("/schema.sql").readAllBytes(), StandardCharsets.UTF_8);
            // schema.sql must keep comments on lines of their own and use semicolons only as
            // statement ends, since it is cut on every semicolon after whole-line -- comments are
            // blanked.
            for (String sql : schema.replaceAll("(?m)^--.*$", "").split(";")) {
                // Blank pieces come from the final semicolon and from the blanked comment lines.
                if (!sql.isBlank()) {
                    statement.executeUpdate(sql);
                }
            }
            // The assertions below take Garden and Ocean to get set ids 1 and 2, and Classic and
            // Modern style ids 1 and 2, in insertion order. Roses becomes theme 1 in category 1,
            // the Components root.
            statement.executeUpdate("INSERT INTO MATCHING_SETS (NAME) VALUES ('Garden'), ('Ocean')");
            statement.executeUpdate("INSERT INTO MATCHING_SET_STYLES (NAME, MATCHING_SET_ID) VALUES ('Classic', 1), ('Modern', 1)");
            statement.executeUpdate("INSERT INTO THEME_ASSETS (NAME, PATH, CATEGORY_ID) VALUES ('Roses', 'Components/Themes/Roses.thm', 1)");
        }
        context = HostExample.context("sys.installationDir=" + installDir);
    }

    /**
     * Each .dat file holds one serialized object.
     */
    private void write(String file, Serializable assets) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(installDir, file)))) {
            out.writeObject(assets);
        }
    }

    private void writeAssets(Map<ImageAsset, String> images, ThemeAsset... themes) throws IOException {
        write("newImageAssets.dat", new HashMap<>(images));
        HashMap<ThemeAsset, String> themeTags = new HashMap<>();
        for (ThemeAsset theme : themes) {
            // Every theme is tagged just "theme", which appears among the tags checked after
            // install.
            themeTags.put(theme, "theme");
        }
        write("newThemeAssets.dat", themeTags);
    }

    /**
     * Set and style carry both a name and an id, and the tests give ids that differ from this
     * database's to show which of the two is stored.
     */
    private static ThemeAsset theme(int id, String name, String set, int setId, String style, int styleId) {
        ThemeAsset theme = new ThemeAsset(id, name, "Components/Themes/" + name + ".thm");
        theme.setMatchingSet(set, setId);
        theme.setMatchingSetStyle(style, styleId);
        return theme;
    }

    private static List<String> query(String sql) throws SQLException {
        List<String> rows = new ArrayList<>();
        // Opened without create=true, so it fails if setup did not build the database.
        try (Connection connection = DriverManager.getConnection("jdbc:derby:" + DATABASE, "APP", "APP");
             ResultSet result = connection.createStatement().executeQuery(sql)) {
            while (result.next()) {
                List<String> row = new ArrayList<>();
                for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) {
                    row.add(result.getString(i));
                }
                // Columns are joined with "|" so each row compares as one string; a null column
                // shows as "null".
                rows.add(String.join("|", row));
            }
        }
        return rows;
    }

    /**
     * Tag strings are space separated: "flower spring" is expected to yield two TAGS rows.
     */
    private void installTwoImagesAndANewTheme() throws IOException {
        writeAssets(Map.of(
                new ImageAsset(0, "Tulip", "Components/Photos/Flowers/Tulip.jpg", ImageAsset.Type.PHOTO), "flower spring",
                new ImageAsset(0, "Wave", "Components/Borders/Wave.png", ImageAsset.Type.BORDER), "sea"),
                theme(77, "Reef", "Ocean", 5, "Calm", 6));
    }

    @Test
    void installAddsAssetsTheirCategoriesTagsAndTheContactTables() throws Exception {
        installTwoImagesAndANewTheme();

        assertTrue(new UpdateDatabaseAction().install(context));

        // Categories follow the asset paths. Components/Photos/Flowers gives Photos under
        // Components and Flowers under Photos; the border and theme paths give Borders and Themes.
        // The self-join leaves out the parentless root.
        assertEquals(List.of("Borders|Components", "Flowers|Photos", "Photos|Components", "Themes|Components"),
                query("SELECT C.NAME, P.NAME FROM CATEGORIES C JOIN CATEGORIES P ON C.PARENT_ID = P.ID ORDER BY C.NAME"));
        assertEquals(List.of("Tulip|PHOTO|Flowers", "Wave|BORDER|Borders"),
                query("SELECT A.NAME, A.TYPE, C.NAME FROM IMAGE_ASSETS A JOIN CATEGORIES C ON A.CATEGORY_ID = C.ID ORDER BY A.NAME"));
        assertEquals(List.of("Reef|Themes"),
                query("SELECT T.NAME, C.NAME FROM THEME_ASSETS T JOIN CATEGORIES C ON T.CATEGORY_ID = C.ID WHERE T.NAME = 'Reef'"));
        assertEquals(List.of("flower", "sea", "spring", "theme"), query("SELECT TAG FROM TAGS ORDER BY TAG"));
        // Install is also expected to create the contact tables, which a fresh database lacks.
        assertEquals(List.of("CONTACTS", "GROUPS", "GROUP_CONTACTS"), query(
                "SELECT TABLENAME FROM SYS.SYSTABLES WHERE TABLENAME IN ('CONTACTS', 'GROUPS', 'GROUP_CONTACTS') ORDER BY TABLENAME"));
        assertEquals(100, context.percentCompleted);
    }

    @Test
    void rollbackRemovesTheAddedAssetsAndCategoriesFromTheSameDatabase() throws Exception {
        installTwoImagesAndANewTheme();
        UpdateDatabaseAction action = new UpdateDatabaseAction();
        assertTrue(action.install(context));
        // the product's full name need not be the database's name
        context.compilerVariables.setProperty("sys.fullName", "Design Studio 8 Gold Edition");

        action.rollback(context);

        assertEquals(List.of(), query("SELECT NAME FROM IMAGE_ASSETS"));
        // Roses existed before install so it stays; the added categories go, leaving the root.
        assertEquals(List.of("Roses"), query("SELECT NAME FROM THEME_ASSETS"));
        assertEquals(List.of("Components"), query("SELECT NAME FROM CATEGORIES"));
    }

    @Test
    void aThemeEqualToTheStoredOneIsUpdatedAndADifferentOneInsertedAndOnlyTheInsertedOneRolledBack() throws Exception {
        // Both themes carry id 1: the one named Roses matches the stored row, while Lilies does
        // not.
        writeAssets(Map.of(), theme(1, "Roses", "Garden", 7, "Modern", 9), theme(1, "Lilies", "Garden", 1, "Classic", 1));
        UpdateDatabaseAction action = new UpdateDatabaseAction();

        assertTrue(action.install(context));

        // Ids come from this database by name: Garden and Modern, given as 7 and 9, are stored as
        // 1 and 2. Lilies is inserted as id 2.
        assertEquals(List.of("1|Roses|1|2|Themes", "2|Lilies|1|1|Themes"), query("SELECT T.ID, T.NAME, MATCHING_SET_ID,"
                + " MATCHING_SET_STYLE_ID, C.NAME FROM THEME_ASSETS T JOIN CATEGORIES C ON C.ID = CATEGORY_ID ORDER BY T.ID"));
        action.rollback(context);
        // Rollback drops the inserted Lilies but keeps the updated Roses.
        assertEquals(List.of("Roses"), query("SELECT NAME FROM THEME_ASSETS"));
    }

    @Test
    void aMatchingSetOrStyleUnknownToThisDatabaseIsStoredAsMinusOne() throws Exception {
        // Coral and the styles Calm and Rustic are not seeded, so their ids become -1; Hedge's
        // Garden resolves to 1.
        writeAssets(Map.of(), theme(50, "Reef", "Coral", 3, "Calm", 4), theme(51, "Hedge", "Garden", 1, "Rustic", 8));

        assertTrue(new UpdateDatabaseAction().install(context));

        assertEquals(List.of("Hedge|1|-1", "Reef|-1|-1"), query(
                "SELECT NAME, MATCHING_SET_ID, MATCHING_SET_STYLE_ID FROM THEME_ASSETS WHERE ID > 1 ORDER BY NAME"));
    }

    @Test
    void aCategoryAlreadyPresentIsReusedAndKeptOnRollback() throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:derby:" + DATABASE, "APP", "APP")) {
            // Photos becomes category 2 under Components before install runs.
            connection.createStatement().executeUpdate("INSERT INTO CATEGORIES (NAME, PARENT_ID) VALUES ('Photos', 1)");
        }
        writeAssets(Map.of(new ImageAsset(0, "Tulip", "Components/Photos/Tulip.jpg", ImageAsset.Type.PHOTO), ""));
        UpdateDatabaseAction action = new UpdateDatabaseAction();

        assertTrue(action.install(context));
        // Tulip reuses the existing Photos id 2 instead of adding a category.
        assertEquals(List.of("Tulip|2"), query("SELECT NAME, CATEGORY_ID FROM IMAGE_ASSETS"));
        action.rollback(context);
        // The install did not create Photos, so rollback keeps it.
        assertEquals(List.of("Components", "Photos"), query("SELECT NAME FROM CATEGORIES ORDER BY ID"));
    }

    @Test
    void aMissingDatFileFailsBeforeTheDatabaseIsOpened() throws Exception {
        // Only the image file is written. Install must answer false, and the contact tables still
        // being absent shows the database was never changed.
        write("newImageAssets.dat", new HashMap<ImageAsset, String>());

        assertFalse(new UpdateDatabaseAction().install(context));

        assertEquals(List.of("0"), query("SELECT COUNT(*) FROM SYS.SYSTABLES WHERE TABLENAME = 'CONTACTS'"));
    }
}
