/*
 * Rebuilds the Russian strings file line by line from the English strings file. main reads both
 * files before it overwrites the Russian one. deserialize indexes the Russian lines that parse as
 * a string element and carry no marker, keyed by name. createRussianLocalization then walks the
 * English lines in order: it takes the Russian line for a known name, adds the marker to an
 * English line whose name is unknown, and copies any other line as it is. Each line is parsed
 * alone, so only string elements that fit on one line are recognized.
 */
package ru.tinkoff.telegram.mt.utils.localization;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.core.Persister;

public class LocalizationCreator {
    /**
     * Lines carrying this marker are skipped when the Russian file is read, so each run rebuilds
     * any untranslated entry from the current English text.
     */
    private static final String TODO_LOCALIZE_COMMENT = " <!-- TODO LOCALIZE --> ";

    private static final String ENGLISH_STRINGS_PATH = "TMessagesProj/src/main/res/values/strings.xml";
    private static final String RUSSIAN_STRINGS_PATH = "TMessagesProj/src/main/assets/Russian.xml";

    public static void main( String[] args ) throws IOException {
        List<String> englishStrings = readAllLines( ENGLISH_STRINGS_PATH );
        List<String> russiansStrings = readAllLines( RUSSIAN_STRINGS_PATH );

        // Both files are read fully first, because writeFile later truncates the Russian file.
        Map<String,String> russianStructs = deserialize( russiansStrings );
        List<String> stringsForCheck = createRussianLocalization( englishStrings, russianStructs );
        writeFile(RUSSIAN_STRINGS_PATH, stringsForCheck);
    }

    private static List<String> readAllLines( String path ) throws IOException {
        List<String> strings = new ArrayList<>();

        FileReader fileReader = new FileReader( path );
        BufferedReader reader = new BufferedReader( fileReader );
        for (   String line = reader.readLine();
                line != null;
                line = reader.readLine() ) {

            strings.add( line );
        }
        reader.close();
        fileReader.close();

        return strings;
    }

    private static Map<String,String> deserialize( List<String> strings ) {
        Map<String,String> structs = new HashMap<>();
        Persister serializer = new Persister();

        for( String string : strings ) {
            try {
                StringStruct struct = serializer.read( StringStruct.class, string );
                // Marked lines are English copies, not translations, so they are left out here and
                // regenerated later.
                if ( !string.contains( TODO_LOCALIZE_COMMENT ) ) {
                    // If a name appears twice, the later line replaces the earlier one in the map.
                    structs.put( struct.name, string );
                }
            } catch (Exception e ) { /* not string node */ }
        }

        return structs;
    }

    private static List<String> createRussianLocalization( List<String> english, Map<String, String> russian ) {
        List<String> russianStrings = new ArrayList<>();
        Persister serializer = new Persister();

        for( String englishString : english ) {
            try {
                StringStruct struct = serializer.read( StringStruct.class, englishString );
                // Example: the English line <string name="a">Hi</string> becomes the stored
                // Russian line for "a" if there is one, otherwise the same English line followed
                // by the marker.
                if ( russian.containsKey( struct.name ) ) {
                    russianStrings.add( russian.get( struct.name ) );
                } else {
                    russianStrings.add( englishString + TODO_LOCALIZE_COMMENT );
                }
            } catch (Exception e ) { /* not string node */
                // Lines that don't parse as a string element, such as comments, resources tags or
                // blank lines, keep their English form and position.
                russianStrings.add( englishString );
            }
        }

        return russianStrings;
    }

    private static void writeFile( String path, List<String> strings ) throws IOException {
        // FileOutputStream truncates the file, and OutputStreamWriter without a charset encodes
        // with the platform default, as FileReader decodes with it.
        FileOutputStream outputStream = new FileOutputStream( path );
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter( outputStream );
        BufferedWriter writer = new BufferedWriter( outputStreamWriter );

        for( String string : strings ) {
            writer.write( string );
            writer.newLine();
        }
        writer.close();
        outputStreamWriter.close();
        outputStream.close();
    }
}
