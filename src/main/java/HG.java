/*
 * Bundles the game's shared static services in one MIDlet: resource and record-store I/O, language
 * string tables, word wrapping, random numbers, MIDI playback, sprite drawing with software
 * clipping, screen transitions and a table-driven menu system. Menus are rows of four-short items
 * in menuItems; setMenu rebuilds their runtime data through buildMenu, layoutMenu measures items
 * by calling drawMenuItem with a null Graphics, and drawMenu draws them using scroll, selection
 * and viewport state kept in static fields. Sprite strips, frame records and animation paths are
 * read by loadResources and loadImages and drawn through drawSprite, which crops against the
 * viewport that setViewport records. The constructor must run first because it sets midlet, which
 * the resource loaders use; it then loads colors, fonts and settings, starts the canvas thread and
 * creates a LoaderThread, so the static state is shared between threads.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Stack;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Most members are static, so one copy of the menu, sprite, language and save state serves every
 * caller; tableSize, readIntTable, the constructor and the lifecycle and command methods are the
 * only instance members.
 */
public class HG extends MIDlet implements CommandListener
	// ------------------------------------------------------------------------
{
	// ------------------------------------------------------------------------
	// characters that end a word when wrapping text
	public static char[] wordSeparators = 
						{ '\n' ,' ' ,',' ,'?' ,'-' ,':' ,';' ,'/' ,'.' ,'"' ,'!' };
						
	/**
	 * One generator feeds randomRange and randomBelow; both mask nextInt with 0x7FFFFFFF to clear
	 * the sign bit, so the modulo that follows is never negative.
	 */
	public static final Random random = new Random();
	/**
	 * Set by readIntTable to the count read from the table resource; stays -1 until a read reaches
	 * that point.
	 */
	public int 			tableSize = -1;

	// ------------------------------------------------------------------------

	// files
	public static final DataInputStream openResource( String path ) throws NullPointerException
		// ------------------------------------------------------------------------
	{
		InputStream resource = null;
		DataInputStream is = null;

		try
		{
			// Resolved through the class of midlet, so the constructor must have set midlet first;
			// a path without a leading slash is taken relative to that class's package.
			if ( ( resource = midlet.getClass().getResourceAsStream( path ) ) != null )
			{
				is = new DataInputStream( resource );
			}
		}
		catch ( Exception e )
		{
		}

		// A missing resource and any exception from the lookup both end here as a
		// NullPointerException, which callers catch with a general handler instead of testing for
		// null.
		if ( is == null )
		{
			throw new NullPointerException();
		}

		return is;

		// ------------------------------------------------------------------------
	}

	// ------------------------------------------------------------------------

	// text
	public static final String[] wrapText( String text, Font f, int width, int tab )
		// ------------------------------------------------------------------------
	{
		// Cuts the text into pieces that end at the earliest separator (the separator stays with
		// the piece), appends pieces to the pending line while their trimmed width fits, joins
		// finished lines into text_lines with '\n' while counting breaks in l_lines, and finally
		// splits text_lines into l_lines + 1 trimmed strings. Example with every character and the
		// space 5 px wide and width 30: "ab cd ef" gives pieces "ab ", "cd " and "ef"; after the
		// first two l_width is 30, so "ef" fails the strictly-less test and opens a second line,
		// giving {"ab cd", "ef"}.
		int str_len 		= 0, 
			l_width 		= 0, 
			l_lines 		= 0, 
			word_width 		= 0, 
			cur_word_space 	= 0, 
			i				= 0;
		String[] line;
		String cur_line = "" , 
			   tab_str = "";
		String words_line = "" , 
			   text_lines = "";

		// tab
		if ( tab > 0 )
		{
			// Example: tab 2 with a 4 px space narrows the wrap width by 8 px, which the tab_str
			// prefix added at the end fills again.
			width -= tab * f.charWidth( ' ' );
		}

		// word wrap -> text_lines
		while ( text.length() > 0 )
		{
			// search word ends
			str_len = text.length();

			// str_len ends as the smallest index of any separator, or the text length when none
			// occurs, so the next piece ends at the earliest break point.
			for ( i = 0; i < wordSeparators.length; i++ )
			{
				int index = -1;

				index = text.indexOf( wordSeparators[ i ] );
				if ( ( index < str_len ) && ( index != -1 ) )
				{
					str_len = index;
				}
			}

			// get word
			if ( str_len == text.length() )
			{
				// No separator left: the rest of the text is the last piece and the outer loop
				// ends after it.
				cur_line = text.substring( 0, str_len );
				text = "";
			}
			else
			{
				// The separator stays at the end of the piece, so a space or '\n' travels with the
				// word it follows.
				cur_line = text.substring( 0, str_len + 1 );
				text = text.substring( str_len + 1, text.length() );
			}

			// word_width
			if ( cur_line.length() > 1 )
			{
				// A piece longer than one character is measured trimmed, so a trailing space does
				// not count toward fitting; a one-character piece such as a lone separator is
				// measured as it is.
				word_width = f.charsWidth( cur_line.trim().toCharArray(), 0, cur_line.trim().length() );
			}
			else
			{
				word_width = f.charsWidth( cur_line.toCharArray(), 0, cur_line.length() );
			}

			// cur_word_space
			cur_word_space = 0;
			// One space width is added to l_width after the word only when trimming removed
			// characters, keeping the gap in the running width without letting it block the fit
			// test for this word.
			if ( cur_line.trim().length() != cur_line.length() )
			{
				cur_word_space = f.charWidth( ' ' );
			}

			// A piece fits only if it keeps the line strictly narrower than width; once words_line
			// holds a '\n' it takes no more words, which turns explicit line breaks into line
			// ends.
			if ( ( l_width + word_width < width ) && ( words_line.indexOf( '\n' ) == -1 ) )
			{
				// add to words_line

				words_line = words_line + cur_line;
				l_width += word_width + cur_word_space;
			}
			else
			{
				// new line required
				// long words
				if ( word_width > width )
				{
					// A word wider than the whole line is split: character widths are added to the
					// current l_width until the next character would reach width.
					i = 0;
					while ( i < cur_line.length() )
					{
						// get chars while line smaller than width
						if ( ( l_width + f.charWidth( cur_line.charAt( i ) ) ) < width )
						{
							l_width += f.charWidth( cur_line.charAt( i ) );
							i++;
							continue;
						}

						// The head up to one character before the overflow point goes onto the
						// current line and the remainder is measured again; with i of 0 or 1
						// nothing is moved.
						if ( i > 1 )
						{
							words_line = words_line + cur_line.substring( 0, i - 1 );
							cur_line = cur_line.substring( i - 1, cur_line.length() );

							// trim and recalculate length
							word_width = f.charsWidth( cur_line.trim().toCharArray(), 0, cur_line.trim().length() );
						}

						// rest of the word fits on a new line
						if ( word_width < width )
						{
							// A pending line that begins with '\n' stands for an extra blank line,
							// so l_lines grows once more for it.
							if ( words_line.indexOf( '\n' ) == 0 )
							{
								l_lines++;
							}

							text_lines = text_lines + words_line;
							if ( ( words_line.indexOf( '\n' ) == -1 ) || ( words_line.indexOf( '\n' ) == 0 ) )
							{
								text_lines = text_lines + '\n';
							}

							// The remainder fits, so it opens the next line with its own width
							// plus any trailing space.
							words_line = cur_line;

							// clear width of line
							l_width = word_width + cur_word_space;
							l_lines++;
							break;
						}

						if ( words_line.indexOf( '\n' ) == 0 )
						{
							l_lines++;
						}

						text_lines = text_lines + words_line;
						if ( ( words_line.indexOf( '\n' ) == -1 ) || ( words_line.indexOf( '\n' ) == 0 ) )
						{
							text_lines = text_lines + '\n';
						}

						// The remainder is still too wide: the current line is flushed and the
						// character scan restarts at the first character on an empty line.
						words_line = "";
						l_lines++;
						l_width = 0;
						i = 0;
					}
				}
				else
				{
					// short word
					if ( words_line.length() > 0 )
					{
						// A normal word that does not fit flushes the pending line, adding '\n'
						// unless a break already sits in the pending text or at the start of the
						// new piece.
						text_lines = text_lines + words_line;
						if ( ( words_line.indexOf( '\n' ) == -1 ) && ( cur_line.indexOf( '\n' ) != 0 ) )
						{
							text_lines = text_lines + '\n';
						}

						// Decides whether this flush adds to l_lines, which later sizes the result
						// array; a piece starting with '\n' is counted here only when the
						// remaining text also starts with one, or when the pending text already
						// held a break.
						if ( ( cur_line.indexOf( '\n' ) != 0 ) || ( ( text.indexOf( '\n' ) == 0 ) && ( cur_line.indexOf( '\n' ) == 0 ) ) || ( words_line.indexOf( '\n' ) != -1 ) )
						{
							l_lines++;
						}
					}

					// The piece that did not fit starts the new pending line with its own width.
					words_line = cur_line;
					l_width = word_width + cur_word_space;
				}
			}

			// The last piece ends the loop, so whatever is still pending is appended as the final
			// line.
			if ( ( text.length() == 0 ) && ( cur_line.length() > 0 ) )
			{
				text_lines = text_lines + words_line;
			}
		}

		// tab line
		if ( tab > 0 )
		{
			for ( i = 0; i < tab; i++ )
			{
				tab_str = tab_str + ' ';
			}
		}

		int next_sep = 0;
		i = 0;

		// One slot per counted break plus one for the last line; for "ab cd ef" at 30 px, l_lines
		// is 1 and the array holds two lines.
		line = new String[ l_lines + 1 ];

		// Cuts text_lines at each '\n', trimming every line and prefixing the tab spaces; the loop
		// stops at the last segment or after filling l_lines + 1 slots.
		while ( ( next_sep != -1 ) && ( l_lines + 1 != i ) )
		{
			next_sep = text_lines.indexOf( "\n" );
			if ( next_sep == -1 )
			{
				cur_line = text_lines.substring( 0, text_lines.length() );
			}
			else
			{
				cur_line = text_lines.substring( 0, next_sep );
			}
			line[ i ] = cur_line.trim();

			if ( tab > 0 )
			{
				line[ i ] = tab_str + line[ i ];
			}

			if ( ( next_sep >= text_lines.length() ) || ( next_sep == -1 ) )
			{
				text_lines = "";
				break;
			}

			text_lines = text_lines.substring( next_sep + 1, text_lines.length() );
			i++;
		}

		// If text_lines still holds text when the split loop ends, that text is stored untrimmed,
		// with the tab prefix, at slot i.
		if ( ( l_lines > 0 ) && ( text_lines.length() > 0 ) )
		{
			if ( tab > 0 )
			{
				line[ i ] = tab_str + text_lines;
			}
			else
			{
				line[ i ] = text_lines;
			}
		}

		return line;
		// ------------------------------------------------------------------------
	}

	// math
	public static final int randomRange( int min, int max )
		// ------------------------------------------------------------------------
	{
		// Returns a value between min and max inclusive, in either argument order; equal bounds
		// return min without touching the generator.
		if ( max == min )
		{
			return min;
		}

		int i = 0;

		// Reversed bounds are swapped, so randomRange(5, 2) draws from 2 to 5.
		if ( max < min )
		{
			i = min;
			min = max;
			max = i;
		}
		// The span is max - min + 1 so both ends can occur: for 2..5 the masked value modulo 4
		// gives 0 to 3, shifted to 2 to 5.
		return min + ( ( random.nextInt() & 0x7FFFFFFF ) % ( max - min + 1 ) );
		// ------------------------------------------------------------------------
	}

	// ------------------------------------------------------------------------
	public static final int randomBelow( int max )
		// ------------------------------------------------------------------------
	{
		// Returns 0 to max - 1; a max of 0 or less yields 0 instead of reaching the modulo.
		if ( max > 0 )
		{
			return ( random.nextInt() & 0x7FFFFFFF ) % max;
		}
		else
		{
			return 0;
		}
		// ------------------------------------------------------------------------
	}

	// game
	public final int[] readIntTable()
		// ------------------------------------------------------------------------
	{
		// Reads resource "c" as a big-endian int count followed by that many ints, such as the
		// color table the constructor installs; errors are swallowed, giving null if the count
		// could not be read or a partly filled array if a later read failed.
		int[] t = null;
		DataInputStream is = null;

		// first int = size of table, then the table ints
		try
		{
			is = new DataInputStream( openResource( "c" ) );
			// The count is stored in tableSize in the same expression that sizes the array.
			t = new int[ tableSize = is.readInt() ];

			for ( int i = 0; i < tableSize; i++ )
			{
				t[ i ] = is.readInt();
			}
		}
		catch ( Exception e )
		{
		}
		finally
		{
			try
			{
				// When openResource threw, is is still null; the exception from close is swallowed
				// like any other.
				is.close();
			}
			catch ( Exception e )
			{
			}
		}

		return t;
		// ------------------------------------------------------------------------
	}

	// game
	public static final Font[] loadFonts()
		// ------------------------------------------------------------------------
	{
		// Starts with three default fonts so callers get usable entries even when resource "f" is
		// missing or short.
		DataInputStream is = null;
		Font[] f = new Font[ 3 ];
		for ( int i = 0; i < 3; i++ )
		{
			f[ i ] = Font.getDefaultFont();
		}

		// font descriptions, one ushort per font:
		// bit 0 / 2 = face, bit 4 / 5 = size, bits 6-8 = style
		try
		{
			is = new DataInputStream( openResource( "f" ) );
			// Resource "f" holds a short count and then one short descriptor per font, applied to
			// the slots in order.
			short count = is.readShort();

			for ( int i = 0; i < count; i++ )
			{
				short desc = is.readShort();
				int ifont = 0, 
					isize = 0, 
					istyle = 0;

				// Face: bit 0 monospace, else bit 2 proportional, else 0, which is
				// Font.FACE_SYSTEM. Size: bit 4 small, else bit 5 large, else 0 (medium). Style
				// bits 6, 7 and 8 add bold, italic and underlined. Example: descriptor 0x0050 sets
				// bits 4 and 6 and gives a small, bold system font.
				if ( ( desc >> 0 & 1 ) == 1 )
				{
					ifont = Font.FACE_MONOSPACE;
				}
				else if ( ( desc >> 2 & 1 ) == 1 )
				{
					ifont = Font.FACE_PROPORTIONAL;
				}

				if ( ( desc >> 4 & 1 ) == 1 )
				{
					isize = Font.SIZE_SMALL;
				}
				else if ( ( desc >> 5 & 1 ) == 1 )
				{
					isize = Font.SIZE_LARGE;
				}

				if ( ( desc >> 6 & 1 ) == 1 )
				{
					istyle = Font.STYLE_BOLD;
				}

				if ( ( desc >> 7 & 1 ) == 1 )
				{
					istyle |= Font.STYLE_ITALIC;
				}

				if ( ( desc >> 8 & 1 ) == 1 )
				{
					istyle |= Font.STYLE_UNDERLINED;
				}

				f[ i ] = Font.getFont( ifont, istyle, isize );
			}
		}
		catch ( Exception ex )
		{
		}
		finally
		{
			try
			{
				is.close();
			}
			catch ( Exception ex )
			{
			}
		}

		return f;
		// ------------------------------------------------------------------------
	}

	// ------------------------------------------------------------------------

	// rms
	public static final boolean saveExists( int file )
		// ------------------------------------------------------------------------
	{
		// Reports whether store "RECSTR" plus the file number exists by opening it without
		// creation; the store is closed again before returning true.
		RecordStore rs = null;

		try
		{
			// Opening with create set to false throws when the store is absent, which is the only
			// path that returns false.
			rs = RecordStore.openRecordStore( "RECSTR" + file, false );
		}
		catch ( Exception e )
		{
			// no file
			return false;
		}

		if ( rs != null )
		{
			try
			{
				rs.closeRecordStore();
			}
			catch ( Exception e )
			{
			}
		}

		return true;
		// ------------------------------------------------------------------------
	}

	// ------------------------------------------------------------------------
	public static final void deleteSave( int file )
		// ------------------------------------------------------------------------
	{
		// Does nothing when the store is absent.
		if ( !saveExists( file ) )
		{
			return;
		}
		try
		{
			// delete file
			RecordStore rs = RecordStore.openRecordStore( "RECSTR" + file, false );
			// Removes record 1 when it is the only record, then closes the store; the close has to
			// come before deleteRecordStore, which fails on a store that is still open.
			if ( rs.getNumRecords() == 1 )
			{
				rs.deleteRecord( 1 );
			}
			rs.closeRecordStore();

			RecordStore.deleteRecordStore( "RECSTR" + file );
		}
		catch ( Exception e )
		{
		}
		// ------------------------------------------------------------------------
	}

	// ------------------------------------------------------------------------
	public static final byte[] loadSave( int file )
		// ------------------------------------------------------------------------
	{
		RecordStore rs = null;
		byte temp[] = null;

		// status is shared with writeSave and ends as 0 on success or -1 on failure, so callers
		// can check it besides the returned array.
		status = -1;
		try
		{
			rs = RecordStore.openRecordStore( "RECSTR" + file, false );
			// RMS record ids start at 1, and writeSave keeps the save in record 1, so this record
			// is the whole save.
			temp = rs.getRecord( 1 );

			status = 0;
		}
		catch ( Exception e )
		{
			temp = null;
			status = -1;
		}

		if ( rs != null )
		{
			try
			{
				rs.closeRecordStore();
			}
			catch ( Exception e )
			{
			}
		}

		// Returns null when the store or its record is missing.
		return temp;
		// ------------------------------------------------------------------------
	}

	// ------------------------------------------------------------------------
	public static final int writeSave( int file, byte[] temp )
		// ------------------------------------------------------------------------
	{
		RecordStore rs = null;
		boolean created = false;

		// Returns 0 on success, -2 when space is short or the store cannot be found, and -1 on
		// other errors; the code is also left in status.
		status = 0;
		try
		{
			rs = RecordStore.openRecordStore( "RECSTR" + file, true );

			// A new store has no record, so a one-byte placeholder taken from temp is added to
			// create record 1 for setRecord; created marks the store for removal if the real write
			// does not happen.
			if ( rs.getNumRecords() < 1 )
			{
				rs.addRecord( temp, 0, 1 );
				created = true;
			}

			// The write is refused when less than twice the payload is free; a 32-byte save needs
			// at least 64 bytes available.
			if ( rs.getSizeAvailable() < ( temp.length * 2 ) )
			{
				status = -2;
			}
			else
			{
				rs.setRecord( 1, temp, 0, temp.length );
				// The real data replaced the placeholder, so the new store is kept.
				created = false;
			}
		}
		catch ( RecordStoreNotFoundException ex )
		{
			status = -2;
		}
		catch ( Exception e )
		{
			status = -1;
		}

		if ( rs != null )
		{
			try
			{
				rs.closeRecordStore();

				// remove a record store that was created but not written
				if ( created )
				{
					// A store created in this call but not written is deleted after closing,
					// leaving no placeholder behind.
					deleteSave( file );
				}
			}
			catch ( Exception e )
			{
			}
		}

		return status;
		// ------------------------------------------------------------------------
	}

	// ------------------------------------------------------------------------
	public static final int loadLanguage()
		// ------------------------------------------------------------------------
	{
		// Reads resource "/ldf", which selects how language files are named: one skipped byte, the
		// mode byte, a length byte and the language code, then for mode 3 a count byte and that
		// many pairs of length-prefixed strings. Returns 0 on success and -1 when the resource is
		// missing or a read or close fails.
		InputStream is = null;

		try
		{
			is = midlet.getClass().getResourceAsStream( "/ldf" );
		}
		catch ( Exception e )
		{
			return -1;
		}

		if ( is == null )
		{
			return -1;
		}

		try
		{
			// skip first byte
			int size = is.read();

			langMode = ( byte ) is.read();

			size = ( byte ) is.read();
			byte lang[] = new byte[ size ];
			is.read( lang );

			// The code bytes become langCode using the platform default encoding; it names the
			// default .lng file.
			langCode = new String( lang );

			// for each mapping, read 2 strings
			// [byte size][string text]
			if ( langMode == 3 )
			{
				// Each pair maps a requested name to a file name and is looked up by
				// loadLanguageFile.
				int cnt = ( byte ) is.read();

				langPairs = new String[ cnt ][ 2 ];

				for ( int i = 0; i < cnt; i++ )
				{
					size = ( byte ) is.read();
					byte[] buffer = new byte[ size ];
					is.read( buffer );
					langPairs[ i ][ 0 ] = new String( buffer );

					size = ( byte ) is.read();
					buffer = new byte[ size ];
					is.read( buffer );
					langPairs[ i ][ 1 ] = new String( buffer );
				}
			}
		}
		catch ( Exception e )
		{
			try
			{
				is.close();
			}
			catch ( Exception e2 )
			{
			}
			return -1;
		}

		try
		{
			is.close();
		}
		catch ( Exception e )
		{
			return -1;
		}

		return 0;

		// ------------------------------------------------------------------------
	}

	// ------------------------------------------------------------------------
	public static final int loadLanguageFile( String string )
		// ------------------------------------------------------------------------
	{
		InputStream is = null;
		String s = null;

		int ret = 0;

		try
		{
			// langMode picks the file name: 0 loads nothing and returns -1, 1 uses langCode, 2
			// uses the given name, 3 looks the given name up in langPairs.
			switch ( langMode )
			{
			case 0:
				// skip file
				ret = -1;
				break;

			case 1:
				// direct
				s = langCode;
				break;

			case 2:
				// name as given
				s = string;
				break;

			case 3:
				// mapping
				boolean searching = true;

				// Stops at the first pair whose key equals the requested name.
				for ( int i = 0; ( i < langPairs.length ) && searching; i++ )
				{
					if ( langPairs[ i ][ 0 ].compareTo( string ) == 0 )
					{
						s = langPairs[ i ][ 1 ];
						searching = false;
					}
				}

				break;

			default:
				break;
			}

			if ( ret == -1 )
			{
				return ret;
			}

			// An unmatched mapping, or an unknown mode, falls back to the default language file.
			if ( s == null )
			{
				// fallback to default for unknown files
				s = langCode;
			}

			is = midlet.getClass().getResourceAsStream( "/" + s + "." + "lng" );

			// check if file was found, otherwise fall back to default
			if ( is == null )
			{
				// A missing named file is retried as the default file, unless it already was the
				// default.
				if ( s.compareTo( langCode ) != 0 )
				{
					is = midlet.getClass().getResourceAsStream( "/" + langCode + "." + "lng" );
				}
			}

			if ( is == null )
			{
				return -1;
			}

			byte[] buffer = new byte[ 2 ];
			int size = -1, 
				i = 0;

			// res size (without res size itself)
			DataInputStream data = new DataInputStream( is );
			data.readFully( buffer );
			// The first two bytes are a little-endian total size that includes themselves: bytes
			// 0x34 0x12 give 0x1234 = 4660, so 4658 body bytes are read next.
			size = ( ( ( ( int ) buffer[ 1 ] ) & 0xFF ) << 8 ) | ( ( ( int ) buffer[ 0 ] ) & 0xFF );
			size -= 2;

			// A header value smaller than 2 leaves no body and fails.
			if ( size < 0 )
			{
				return -1;
			}

			buffer = new byte[ size ];

			data.readFully( buffer );
			langData = buffer;

			// Body byte 0 is the encoding read by readLangString, and bytes 1 and 2 the
			// little-endian string count.
			int count = ( ( ( ( int ) buffer[ 2 ] ) & 0xFF ) << 8 ) | ( ( ( int ) buffer[ 1 ] ) & 0xFF );

			i = 0;
			strings = new String[ count ];
			for ( ; i < count; i++ )
			{
				// Every string is decoded up front into strings, so getString reads the array
				// instead of the raw body.
				strings[ i ] = readLangString( i );
			}

			// The raw body is needed only while decoding and is dropped afterwards.
			langData = null;
		}
		catch ( Exception e )
		{
		}
		finally
		{
			try
			{
				is.close();
			}
			catch ( Exception e )
			{
			}
		}

		// Read errors after the file name was resolved are swallowed and still return 0.
		return ret;
		// ------------------------------------------------------------------------
	}

	// ------------------------------------------------------------------------
	public static final String readLangString( int string_id )
		// ------------------------------------------------------------------------
	{
		String s1 = "";

		// check res mode
		if ( langMode == 0 )
		{
			// Mode 0 means no language data was loaded, so every lookup is empty.
			return "";
		}

		int id = string_id+1;

		int pos = -1;
		int end = -1;
		int start = -1;
		int size = -1;

		// The offset table starts at body byte 3, one little-endian offset per string with one
		// more at the end; string i runs from offset i to offset i + 1. For string_id 0, pos is 2,
		// the start comes from bytes 3 and 4 and the end from bytes 5 and 6.
		pos = ( id * 2 ); // pos in the string offset table

		// An id whose table position lies outside the body gives an empty string.
		if ( ( pos < 0 ) || ( pos >= langData.length ) )
		{
			return "";
		}

		// end offset
		end = ( ( ( ( int ) langData[ pos + 4 ] ) & 0xFF ) << 8 ) | ( ( ( int ) langData[ pos + 3 ] ) & 0xFF );

		// start offset
		start = ( ( ( ( int ) langData[ pos + 2 ] ) & 0xFF ) << 8 ) | ( ( ( int ) langData[ pos + 1 ] ) & 0xFF );

		// bytes to read
		size = end - start;

		// Offsets are absolute indexes into the body, so the string bytes are copied straight from
		// there.
		byte[] b = new byte[ size ];
		System.arraycopy( langData, start, b, 0, b.length );

		// Body byte 0 selects the encoding; every case turns '\r' into '\n' so wrapText treats it
		// as a line break, and other values give an empty string.
		switch ( langData[ 0 ] )
		{
		case 0:
			// ascii
			s1 = ( new String( b, 0, b.length ) ).replace( '\r', '\n' );
			break;

		case 1:
			// unicode, little endian
		    StringBuffer strBuffer = new StringBuffer( b.length/2 );
		    // Two bytes per character, low byte first; an odd trailing byte is not decoded.
		    for( int j = 0; j < b.length - 1; j+=2 )
		    {
		    	strBuffer.append( (char) ( ( (int)b[ j+1 ]&0xFF ) << 8 | (int)b[ j ]&0xFF) );
		    }
		    s1 = strBuffer.toString().replace( '\r', '\n' );
			break;

		case 2:
			// utf8, prefixed with its length for readUTF
			byte[] b2 = new byte[b.length+2];
			// readUTF expects a two-byte big-endian length before the modified UTF-8 data, so one
			// is prepended; a decoding error leaves the empty string.
			b2[ 0 ] =  (byte) ((b.length)>>> 8);
			b2[ 1 ] =  (byte) (b.length);
			System.arraycopy( b, 0, b2, 2, b.length );

			try
			{
				DataInputStream in =  new DataInputStream( new ByteArrayInputStream( b2 ) );
				s1 = in.readUTF().replace( '\r', '\n' );
			}
			catch ( Exception e )
			{

			}
			break;

		default:
			break;
		}

		return s1;

		// ------------------------------------------------------------------------
	}

	// ------------------------------------------------------------------------
	public static final String getString( int id )
		// ------------------------------------------------------------------------
	{
		String s1 = "";

		// A missing table, an out-of-range id and a null entry all give an empty string instead of
		// null.
		if ( ( strings != null ) && ( id >= 0 ) && ( id < strings.length ) && ( strings[ id ] != null ) )
		{
			s1 = strings[ id ];
		}

		return s1;

		// ------------------------------------------------------------------------
	}

	// ------------------------------------------------------------------------
	public static final void playMusic( int music_id )
		// ------------------------------------------------------------------------
	{
		// Negative ids play nothing and leave the current music alone.
		if ( music_id < 0 )
		{
			return;
		}

		String prefix = "";

		// Ids below 10 are zero-padded: 3 plays "/03.mid", 12 plays "/12.mid".
		if ( music_id < 10 )
		{
			prefix = "0";
		}

		String name = "/" + prefix + music_id + ".mid";

		InputStream is = null;

		try
		{
			is = openResource( name );
		}
		catch ( Exception e )
		{
		}

		// The music played before is closed, so its player does not stay allocated.
		try
		{
			// The old player is closed first so it is released before the new one is created; with
			// no player yet the exception is ignored.
			player.close();
		}
		catch ( Exception e )
		{
		}

		try
		{
			// When the file was not found, is is null and this call throws, so no player is
			// created in that case.
			is.available();
			player = Manager.createPlayer( is, "audio/midi" );
		}
		catch ( Exception e )
		{
		}

		try
		{
			player.start();
		}
		catch ( Exception e )
		{

		}

		// ------------------------------------------------------------------------
	}

	// ------------------------------------------------------------------------
	public static final void stopMusic()
		// ------------------------------------------------------------------------
	{
		try
		{
			// With no player the exception is ignored.
			player.stop();
		}
		catch ( Exception e )
		{
		}
		// ------------------------------------------------------------------------
	}

	// ------------------------------------------------------------------------
	public static byte[] langData;

	public static byte langMode = 0; // 0 = skip, 1 = direct name,
									 // 2 = given name, 3 = name mappings

	public static String langCode = "";

	/**
	 * Name pairs from the language descriptor in mode 3: column 0 the requested name, column 1 the
	 * file name.
	 */
	public static String[][] langPairs = null;

	/**
	 * Result code of the most recent loadSave or writeSave.
	 */
	public static int status = 0;

	/**
	 * Decoded strings of the current language, indexed by string id and read through getString.
	 */
	public static String[] strings;

	// ------------------------------------------------------------------------

	// resources
	public static Player player = null;

	public static boolean soundOn = false;

	// ------------------------------------------------------------------------

	// framebuffer
	public static Image frameBuffer;

	/**
	 * True once frameBuffer holds the rendered scene; pauseMenu clears it so the next
	 * drawBackground repaints the scene.
	 */
	public static boolean frameDirty = false;

	// menu
	// each item: text id, value, type, extra
	public static short menuItems[][] = 
		{
			// 00
			{ 68, -1, 11, -1, 118, 1, 101, -1, 127, 3, 101, -1, 132, 5, 101, -1, 119, 7, 101, -1, 130, 6, 101, -1, 114, 11, 102, -1 },
			// 01
			{ 118, 1, 10, -1, 18, 773, 102, 2, 64, 1541, 102, 5 },
			// 02
			{},
			// 03
			{ 127, -1, 10, -1, 18, -1, 50, -1, -1, 3, 153, 0, 64, -1, 50, -1, -1, 6, 153, 0, -1, 1027, 1, 2 },
			// 04
			{ 127, -1, 10, -1, 128, -1, 151, 0, -1, 53, 1, 0, -1, 2, 2, 1 },
			// 05
			{ 132, -1, 10, -1, 134, -1, 50, -1, 137, 0, 103, 1, 136, 2, 103, 1, -1, 15, 1, 0, -1, 16, 2, 3 },
			// 06
			{ 130, -1, 10, -1, -1, 1, 153, 0, -1, -1, 155, 10, 112, -1, 151, -1 },
			// 07
			{ 119, -1, 10, -1, 125, 8, 101, -1, 18, 9, 101, -1, 64, 12, 101, -1 },
			// 08
			{ 125, -1, 10, -1, 126, -1, 151, -1, -1, -1, 155, 20 },
			// 09
			{ 18, -1, 10, -1, 121, -1, 151, -1, -1, -1, 155, 10, 120, -1, 50, -1, -1, 8, 153, -2, -1, 155, 20 },
			// 10
			{ 37, -1, 10, -1, 122, -1, 151, -1, -1, -1, 155, 10, 120, -1, 50, -1, -1, 9, 153, -2, -1, 155, 20 },
			// 11
			{ 49, -1, 10, -1, 123, -1, 151, -1, -1, -1, 155, 10, 120, -1, 50, -1, -1, 10, 153, -2, -1, 155, 20 },
			// 12
			{ 64, -1, 10, -1, 124, -1, 151, -1, -1, -1, 155, 10, 120, -1, 50, -1, -1, 11, 153, -2, -1, 155, 20 },
			// 13
			{},
			// 14
			{ -1, -1, 10, -1, 115, 7, 102, -1, 111, 22, 101, -1, 132, 5, 101, -1, 119, 7, 101, -1, 115, 7, 2, -1 },
			// 15
			{ 68, -1, 11, -1, 113, -1, 152, -1, 158, 17, 1, 0, 148, 18, 2, 1 },
			// 16
			{ -1, -1, 12, -1, 68, -1, 151, 12, -1, 12, 1, -1, -1, 12, 3, -1, -1, 3587, 2, -1 },
			// 17
			{ -1, -1, -1, -1, 68, -1, 151, 12, -1, 12, 1, -1, -1, 12, 3, -1, -1, 3587, 2, -1, -1, 1, 6, -1 },
			// 18
			{ -1, -1, 12, -1, -1, 7, 153, 12, -1, -1, 155, 15, 67, -1, 151, 12, -1, 2, 154, -1, -1, 52, 1, 0, -1, 51, 2, 1 },
			// 19
			{ -1, -1, 12, -1, -1, -1, 151, 12, -1, 42, 3, -1, -1, 42, 1, 0, -1, 3587, 2, -1 },
			// 20
			{ -1, -1, 12, -1, 68, -1, 151, 12, -1, 2, 154, -1, -1, 42, 1, -1, -1, 42, 3, -1, -1, 3587, 2, -1 },
			// 21
			{},
			// 22
			{ 143, -1, 11, -1, 144, -1, 151, -1, -1, 13, 1, 0, -1, 2, 2, 1 },
			// 23
			{},
			// 24
			{ -1, -1, 12, -1, 32, -1, 152, 12, 158, 21, 1, 0, 148, 22, 2, 1 },
		};


		// ------------------------------------------------------------------------

		public static boolean menuOpen = true;

		// ------------------------------------------------------------------------
		public static int currentMenu = -1;

		// ------------------------------------------------------------------------
		public static int selectedIndex = 0;

		// ------------------------------------------------------------------------
		public static int firstSelectable = 0;

		// ------------------------------------------------------------------------
		public static int lastSelectable = 0;

		// ------------------------------------------------------------------------
		public static int menuFlags = 0;

		// ------------------------------------------------------------------------
		public static Stack menuStack = new Stack();

		// ------------------------------------------------------------------------
		// menu runtime data
		public static String[] itemTexts = null;

		// ------------------------------------------------------------------------
		public static String[][] itemLines = null;

		// ------------------------------------------------------------------------
		public static int itemCount = 0;

		/**
		 * One entry per type-103 radio item of the current menu, in item order: 1 marks the chosen
		 * button, 2 an unchosen one. buildMenu fills it from itemState and activateItem updates
		 * it.
		 */
		public static byte[] settingFlags;
		
		// ------------------------------------------------------------------------
		// menu content variables
		public static int scrollOffset = 0;

		// ------------------------------------------------------------------------
		public static int contentHeight = 0;

		/**
		 * Top of the menu content area; buildMenu puts textY two pixels below it and scrollToItem
		 * measures item positions from it.
		 */
		public static int contentTop = 0;

		// ------------------------------------------------------------------------
		public static int leftMargin = 0;

		// ------------------------------------------------------------------------
		public static int contentRight = 0;

		// ------------------------------------------------------------------------
		public static int viewBottom = 0;

		// ------------------------------------------------------------------------
		public static int textX = 0;

		// ------------------------------------------------------------------------
		public static int textY = 0;

		// ------------------------------------------------------------------------
		public static int textWidth = 0;

		// ------------------------------------------------------------------------
		public static int textHeight = 0;

		// ------------------------------------------------------------------------
		public static int optionIndex = -1;

		// ------------------------------------------------------------------------
		public static int leftCommandIndex = -1;

		// ------------------------------------------------------------------------
		public static int rightCommandIndex = -1;

		/**
		 * Soft key icon frames in sprite strip 7, taken from the extra column of type 1 and 2
		 * items; -1 hides the icon.
		 */
		public static int leftCommandIcon = -1;

		public static int rightCommandIcon = -1;

		// ------------------------------------------------------------------------
		public static String leftCommandText = null;

		// ------------------------------------------------------------------------
		public static String rightCommandText = null;

		/**
		 * Navigation hints written by each drawMenu pass and read by moveDown and moveUp: whether
		 * a selectable item is drawn after a text block below the selection, and whether a text
		 * block follows a selectable item above the selection.
		 */
		public static boolean hasNextBelow = false;
		public static boolean hasPrevAbove = false;
		public static boolean seenSelectable = false;
		/**
		 * Index of the most recent selectable item drawn in the current pass.
		 */
		public static int lastSelectableSeen = 0;
		/**
		 * First selectable item found below the selection after a text block, or -1; moveDown
		 * jumps straight to it.
		 */
		public static int firstVisibleAfter = -1;
		/**
		 * Text block that follows an earlier selectable item above the selection, or -1; moveUp
		 * moves the selection there.
		 */
		public static int pendingPrev = -1;

		// ------------------------------------------------------------------------
		public static int gameMode = 0;

		/**
		 * Eight persisted ints in store 2: index 0 defaults to -1, index 1 is a bit mask tested by
		 * prepareMenu, indexes 2 to 5 hold the highest score for levels 2 to 5, and index 7 is set
		 * to 1 when level 5 is finished in gameMode 2.
		 */
		public static int[] saveValues = null;

		public static GameCanvas canvas = null;

		/**
		 * Set first in the constructor; the resource loaders resolve paths through its class.
		 */
		public static HG midlet = null;


		// ------------------------------------------------------------------------
		public static final void prepareMenu( short menu )
		{
			// --------------------------------------------------------------------------
			contentTop = fontHeight( 1 ) + 5;
			// Defaults for every menu: content starts below one font-1 line plus 5 px, with 10 px
			// side margins.
			leftMargin = 10;
			contentRight = GameCanvas.screenWidth - 10;
			// Sprite fields are ten shorts per strip, so offset 65 is strip 6's tile height, the
			// soft key background drawn by drawSoftkeys.
			viewBottom = GameCanvas.screenHeight - spriteData[ 65 ];

			switch ( menu )
			{
			case 0:
				return;

			case 1:
				{
					gameMode = 2;
					// Walks the items from last to first. Items with an extra become type 102 when
					// bit extra of saveValues[1] is set and type 100 otherwise; with saveValues[1]
					// = 60 bits 2 to 5 are set, so an item with extra 2 becomes 102. Items whose
					// value is 41 get type -1, which drawMenu skips, while saveValues[0] is -1,
					// and type 102 otherwise.
					int i = menuItems[ menu ].length / 4;
					while ( --i >= 0 )
					{
						short group = menuItems[ 1 ][ ( i << 2 ) + 3 ];
						if ( group != -1 )
						{
							menuItems[ 1 ][ ( i << 2 ) + 2 ] = ( short ) ( ( saveValues[ 1 ] & ( 1 << group ) ) == 0 ? 100 : 102 );
							continue;
						}

						if ( menuItems[ 1 ][ ( i << 2 ) + 1 ] == 41 )
						{
							menuItems[ 1 ][ ( i << 2 ) + 2 ] = ( short ) ( saveValues[ 0 ] == -1 ? -1 : 102 );
						}
					}
					break;
				}

			case 14:
				switch ( GameCanvas.level )
				{
				case 2:
					// The header string id follows the current level, 68 for any level other than
					// 2 to 5.
					menuItems[ 14 ][ 0 ] = 18;
					return;

				case 3:
					menuItems[ 14 ][ 0 ] = 37;
					return;

				case 4:
					menuItems[ 14 ][ 0 ] = 49;
					return;

				case 5:
					menuItems[ 14 ][ 0 ] = 64;
					return;

				default:
					menuItems[ 14 ][ 0 ] = 68;
					return;
				}

			case 15:
				// Passing pause false snaps the transition to its open position at once instead of
				// animating.
				startTransition( 0, -1, false );
				return;

			case 16:
				// Room is left below for one strip-13 tile, the strip drawFrame uses for its
				// border; the content takes the quarter of the screen height above that, starting
				// one strip-13 tile width from the left.
				viewBottom = GameCanvas.screenHeight - 5 - spriteData[ 135 ];
				contentTop = viewBottom - GameCanvas.screenHeight / 4;
				leftMargin = spriteData[ 134 ];
				return;

			case 18:
				switch ( GameCanvas.level )
				{
				case 2:
					menuItems[ menu ][ 0 ] = 18;
					break;

				case 3:
					menuItems[ menu ][ 0 ] = 37;
					break;

				case 4:
					menuItems[ menu ][ 0 ] = 49;
					break;

				case 5:
					menuItems[ menu ][ 0 ] = 64;
					break;

				default:
					break;
				}
				viewBottom = GameCanvas.screenHeight - 10;
				break;

			case 19:
				// The content area covers the lower half, ending one strip-13 tile height above
				// the bottom edge.
				contentTop = GameCanvas.screenHeight / 2;
				viewBottom = GameCanvas.screenHeight - 5 - spriteData[ 135 ];
				return;

			default:
				break;
			}
			// --------------------------------------------------------------------------
		}


		public static final void paintMenu( Graphics g, int menu )
		{
			// --------------------------------------------------------------------------
			setViewport( g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight );

			switch ( menu )
			{
			case 16:
			case 18:
			case 19:
			case 24:
				{
					// These pages draw over the cached scene from drawBackground instead of
					// clearing the screen, then add soft keys without scroll arrows.
					GameCanvas.nextUpdate = Integer.MAX_VALUE;
					drawBackground( g, canvas.sceneId );
					drawMenu( g );
					drawSoftkeys( g, true, false );
					return;
				}

			default:
				{
					// Other pages clear to colors[0] and draw the transition last, so it covers
					// the menu.
					g.setColor( GameCanvas.colors[ 0 ] );
					g.fillRect( 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight );
					drawMenu( g );
					drawSoftkeys( g, false, true );
					drawTransition( g );
					return;
				}
			}
			// --------------------------------------------------------------------------
		}


		public static final void drawBackground( Graphics g, int scene )
		{
			// --------------------------------------------------------------------------
			if ( frameBuffer == null )
			{
				// Created once at full screen size and reused.
				frameBuffer = Image.createImage( GameCanvas.screenWidth, GameCanvas.screenHeight );
				frameDirty = false;
			}

			// render the scene into the buffer only once
			if ( !frameDirty )
			{
				// The scene is painted into the buffer only while frameDirty is false; later
				// frames copy the cached image.
				frameDirty = true;
				Graphics bg = frameBuffer.getGraphics();
				canvas.paintScene( bg, scene );
			}

			setViewport( g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight );
			g.drawImage( frameBuffer, 0, 0, Graphics.LEFT | Graphics.TOP );
			// --------------------------------------------------------------------------
		}


		// ------------------------------------------------------------------------
		/**
		 * draws (or only measures, if g is null) one menu item and returns its height
		 */
		public static final int drawMenuItem( Graphics g, int type, String text, int index, int y, boolean selected, int value, int extra )
		{
			// --------------------------------------------------------------------------
			int height = 0;

			// With g null nothing is drawn and only the height is returned, which layoutMenu and
			// drawMenu use to measure before drawing. Types 12 and 13 add no height; 155 uses
			// extra as a blank height in pixels.
			switch ( type )
			{
			case 12:
				if ( g != null )
				{
					setViewport( g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight );
					// Draws the framed backdrop around the text area with the viewport widened to
					// the full screen, then narrows it back to the text area for the items that
					// follow.
					drawFrame( g, textX, textY, textWidth, textHeight, true, true );
					setViewport( g, textX, textY, textWidth, textHeight );
				}
				break;

			case 13:
				if ( g != null )
				{
					setViewport( g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight );
					switch ( extra )
					{
					// Extra 29 draws strip 29 at x minus half its tile width (field 294) on the
					// screen's bottom edge, using frame-table entry 12, since 16396 is 0x400C.
					case 29:
						drawSprite( g, -( spriteData[ 294 ] >> 1 ), GameCanvas.screenHeight, 29, 16396 );
						break;

					default:
						break;
					}
					setViewport( g, textX, textY, textWidth, textHeight );
				}
				break;

			case 50:
				{
					String[] lines;
					if ( ( lines = itemLines[ index ] ) != null )
					{
						int count = lines.length;
						int line_height = fontHeight( 2 );
						// Height is one font-2 line per wrapped line plus 5 px: 3 lines at 12 px
						// give 41.
						height = line_height * count + 5;

						if ( g != null )
						{
							for ( int i = 0; i < count; i++ )
							{
								// Lines outside the text area are skipped, but y still advances
								// for each of them.
								if ( y + line_height > textY && y < textY + textHeight )
								{
									drawText( g, textX + 1, y, lines[ i ], 2, 0, 3, GameCanvas.colors[ 2 ], GameCanvas.colors[ 3 ] );
								}
								y += line_height;
							}
						}
					}
					break;
				}

			case 100:
			case 101:
			case 102:
			case 103:
				{
					int font_height = fontHeight( 1 );
					if ( spriteImages[ 3 ] != null )
					{
						// Button height is strip 3's tile height when that strip is loaded, else
						// one font-1 line; 5 px are added after drawing.
						height = spriteData[ 35 ];
					}
					else
					{
						height = font_height;
					}

					if ( g != null )
					{
						int effect = 3;
						int centered = 0;
						int color = GameCanvas.colors[ selected ? 6 : 4 ];
						int color2 = GameCanvas.colors[ selected ? 7 : 5 ];
						// Centres the text vertically in the button: height 20 with a 14 px font
						// gives an offset of 3, since the subtraction binds before the shift.
						int text_y = y + ( height - font_height >> 1 );
						int indent = 1;
						// Key 65 held on the selected item draws the pressed look.
						boolean pressed = selected && GameCanvas.isKeyDown( 65 );

						switch ( type )
						{
						case 100:
							if ( selected )
							{
								color = GameCanvas.colors[ 6 ];
							}
							else
							{
								color = GameCanvas.colors[ 8 ];
							}
							centered = 1;
							effect = 0;
							break;

						case 101:
						case 102:
							centered = 1;
							effect = selected ? 3 : 1;
							break;

						case 103:
							indent = spriteData[ 34 ] + 4;
							effect = selected ? 3 : 1;
							break;

						default:
							break;
						}

						int anchor;
						if ( centered == 1 )
						{
							anchor = 276;
						}
						else
						{
							anchor = 273;
						}

						if ( selected )
						{
							// highlight bar across the screen
							setViewport( g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight );
							// The selection bar tiles strip 3 frame 1 across the whole screen
							// width at the strip's tile width, so the viewport is widened for it
							// and narrowed again before the text.
							short step = spriteData[ 34 ];
							for ( int x = 0; x < GameCanvas.screenWidth; x += step )
							{
								drawSprite( g, x, y, 3, 1 );
							}
							setViewport( g, textX, textY, textWidth, textHeight );
							canvas.setTickerBox( 1, textX + indent, text_y, textWidth - indent, height, anchor );
							canvas.drawTicker( text, 1, 1, g, effect, color, pressed ? 16776960 : color2 );
						}
						else
						{
							canvas.setTickerBox( 0, textX + indent, text_y, textWidth - indent, height, anchor );
							canvas.drawTicker( text, 0, 1, g, effect, color, color2 );
						}

						switch ( type )
						{
						case 103:
							if ( selected )
							{
								drawSprite( g, textX, y, 3, 2 );
							}

							// Radio buttons draw their marks from strip 3 at the text area's left
							// edge, which is why type 103 indents its text by the tile width plus
							// 4: frame 2 for focus, frame 0 when chosen, frame 3 while pressed.
							if ( settingFlags[ index ] == 1 )
							{
								drawSprite( g, textX, y, 3, 0 );
							}

							if ( pressed )
							{
								drawSprite( g, textX, y, 3, 3 );
							}
							break;

						default:
							break;
						}
					}

					height += 5;
					break;
				}

			case 151:
			case 152:
			case 153:
				{
					String[] lines;
					if ( itemLines != null && ( lines = itemLines[ index ] ) != null )
					{
						int count = lines.length;
						int line_height = fontHeight( 2 );
						height = line_height * count + 5;

						if ( g != null )
						{
							int color = GameCanvas.colors[ 10 ];
							int align = 0;
							int x = textX;

							// Extra 12 switches to colors[12] and centred text; type 152 is
							// centred in any case.
							if ( extra == 12 )
							{
								color = GameCanvas.colors[ 12 ];
								align = 1;
								x = textX + ( textWidth >> 1 );
							}

							if ( type == 152 )
							{
								align = 1;
								x = textX + ( textWidth >> 1 );
							}

							for ( int i = 0; i < count; i++ )
							{
								if ( y + line_height > textY && y < textY + textHeight )
								{
									drawText( g, x, y, lines[ i ], 2, align, 0, color, 0 );
								}
								y += line_height;
							}
						}
					}
					break;
				}

			case 154:
				// A picture item: value is a sprite strip, drawn centred horizontally, with the
				// strip's tile height as item height.
				height = spriteData[ value * 10 + 5 ];
				if ( g != null )
				{
					drawSprite( g, textX + ( textWidth - spriteData[ value * 10 + 4 ] ) / 2, y, value, 0 );
				}
				break;

			case 155:
				// spacer
				height = extra;
				break;

			default:
				break;
			}

			return height;
			// --------------------------------------------------------------------------
		}


		/**
		 * draws the soft key bar and scroll arrows, returns the bar height
		 */
		public static final int drawSoftkeys( Graphics g, boolean background, boolean arrows )
		{
			// --------------------------------------------------------------------------
			boolean arrowup = false, 
			arrowdown = false;

			// Pages with activatable items show arrows when the selection is not at the first or
			// last selectable item; other pages show them from the scroll offset, which ranges
			// from 0 down to -(contentHeight - textHeight).
			if ( countActive( currentMenu ) > 0 )
			{
				if ( selectedIndex > firstSelectable )
				{
					arrowup = true;
				}

				if ( selectedIndex < lastSelectable )
				{
					arrowdown = true;
				}
			}
			else
			{
				if ( scrollOffset > -( contentHeight - textHeight ) )
				{
					arrowdown = true;
				}

				if ( scrollOffset < 0 )
				{
					arrowup = true;
				}
			}

			int height;

			// With strip 7 loaded, soft keys are icons and this path returns height 0, so
			// buildMenu takes nothing more off the content area.
			if ( spriteImages[ 7 ] != null )
			{
				int ofs_x = 0;
				int ofs_y = 0;

				if ( spriteImages[ 6 ] != null )
				{
					// Centres the icon in its background tile: half the difference of the strip 6
					// and strip 7 tile sizes.
					ofs_x = spriteData[ 64 ] - spriteData[ 74 ] >> 1;
					ofs_y = spriteData[ 65 ] - spriteData[ 75 ] >> 1;
				}

				int bar_height = spriteData[ 75 ] + ( ofs_y << 1 );
				int bar_y = GameCanvas.screenHeight - bar_height;
				height = 0;

				if ( g != null )
				{
					// The right key is placed one key width from the right edge, using the
					// background width when strip 6 is loaded.
					short key_width = spriteImages[ 6 ] != null ? spriteData[ 64 ] : spriteData[ 74 ];

					if ( leftCommandIndex != -1 && leftCommandIcon != -1 )
					{
						if ( background )
						{
							drawSprite( g, 0, bar_y, 6, 0 );
						}
						drawSprite( g, ofs_x, bar_y + ofs_y, 7, leftCommandIcon );
					}

					if ( rightCommandIndex != -1 && rightCommandIcon != -1 )
					{
						if ( background )
						{
							drawSprite( g, GameCanvas.screenWidth - key_width, bar_y, 6, 0 );
						}
						drawSprite( g, GameCanvas.screenWidth - key_width + ofs_x, bar_y + ofs_y, 7, rightCommandIcon );
					}

					if ( arrows )
					{
						short arrow_height = spriteData[ 105 ];
						int right = textX + textWidth;
						// Arrows sit halfway between the text area's right edge and the screen
						// edge, around the vertical middle of the text area; keys 55 and 56 held
						// switch to the pressed frames.
						int arrow_x = right + ( GameCanvas.screenWidth - right >> 1 );
						int arrow_y = textY + ( textHeight >> 1 );

						if ( arrowup )
						{
							drawSprite( g, arrow_x, arrow_y - ( arrow_height >> 1 ) - 1, 10, GameCanvas.isKeyDown( 55 ) ? 2 : 0 );
						}

						if ( arrowdown )
						{
							drawSprite( g, arrow_x, arrow_y + ( arrow_height >> 1 ) + 1, 10, GameCanvas.isKeyDown( 56 ) ? 3 : 1 );
						}
					}
				}
			}
			else
			{
				// text soft keys
				height = fontHeight( 1 );
				// Without icons the bar is one font-1 line filled with colors[0], with command
				// texts at the left edge and right-aligned at the right edge.
				int bar_y = GameCanvas.screenHeight - height;

				if ( g != null )
				{
					g.setClip( 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight );
					g.setColor( GameCanvas.colors[ 0 ] );
					g.fillRect( 0, bar_y, GameCanvas.screenWidth, height );

					if ( leftCommandIndex != -1 && leftCommandText != null )
					{
						drawText( g, 0, bar_y, leftCommandText, 1, 0, 3, GameCanvas.colors[ 2 ], GameCanvas.colors[ 3 ] );
					}

					if ( rightCommandIndex != -1 && rightCommandText != null )
					{
						drawText( g, GameCanvas.screenWidth, bar_y, rightCommandText, 1, 2, 3, GameCanvas.colors[ 2 ], GameCanvas.colors[ 3 ] );
					}
				}
			}

			return height;
			// --------------------------------------------------------------------------
		}


		// ------------------------------------------------------------------------
		// low byte = command, second byte = parameter
		public static final void handleCommand( int command, int param )
		{
			// --------------------------------------------------------------------------
			switch ( command & 0xFF )
			{
			// Commands come from menu items and transitions; the low byte selects the case, and
			// cases that take a parameter read the second byte from command itself. Example: 3587
			// is 14 * 256 + 3, command 3 with parameter 14, which opens menu 14.
			case 1:
				activateItem();
				return;

			case 2:
				popMenu();
				return;

			case 3:
				// Opening a submenu from a visible menu pushes menu, selection and scroll in that
				// order, which popMenu pops in reverse; otherwise the stack is emptied and the
				// menu reopens as a new root.
				if ( menuOpen && currentMenu != -1 )
				{
					menuStack.push( new Integer( currentMenu ) );
					menuStack.push( new Integer( selectedIndex ) );
					menuStack.push( new Integer( scrollOffset ) );
				}
				else
				{
					menuStack.removeAllElements();
					resumeMenu();
				}
				setMenu( command >> 8 & 0xFF );
				return;

			case 4:
				pauseMenu();
				GameCanvas.setState( command >> 8 & 0xFF );
				return;

			case 5:
				// Creates a LoaderThread with the parameter, then hides the menu.
				new LoaderThread( canvas, command >> 8 & 0xFF, -1 );
				pauseMenu();
				return;

			case 6:
				stopMusic();
				menuStack.removeAllElements();
				resumeMenu();
				setMenu( 0 );
				return;

			case 7:
				// Back: pops a menu while the stack holds one, else resumes the game through
				// command 12.
				if ( menuStack.size() > 0 )
				{
					handleCommand( 2, 0 );
					return;
				}
				handleCommand( 12, 0 );
				return;

			case 10:
				if ( canvas.paused )
				{
					canvas.resumeGame();
				}
				pauseMenu();
				return;

			case 11:
				GameCanvas.setState( 3 );
				midlet.destroyApp( false );
				return;

			case 12:
				canvas.resumeGame();
				pauseMenu();
				return;

			case 13:
				stopMusic();
				GameCanvas.level = -1;
				// Returning to the main menu: level -1, music 02.mid unless option 0 is in effect,
				// and an empty stack.
				if ( !isSettingSet( 0 ) )
				{
					playMusic( 2 );
				}
				menuStack.removeAllElements();
				setMenu( 0 );
				return;

			case 15:
				saveSettings();
				popMenu();
				// When option 1 is chosen, the current level's music starts: level 2 plays 03.mid,
				// 3 plays 04.mid, 4 plays 05.mid, 5 plays 06.mid and any other level 02.mid.
				// Otherwise music stops.
				if ( isSettingSet( 1 ) )
				{
					switch ( GameCanvas.level )
					{
					case 2:
						if ( !isSettingSet( 0 ) )
						{
							playMusic( 3 );
							return;
						}
						break;

					case 3:
						if ( !isSettingSet( 0 ) )
						{
							playMusic( 4 );
							return;
						}
						break;

					case 4:
						if ( !isSettingSet( 0 ) )
						{
							playMusic( 5 );
							return;
						}
						break;

					case 5:
						if ( !isSettingSet( 0 ) )
						{
							playMusic( 6 );
							return;
						}
						break;

					default:
						if ( !isSettingSet( 0 ) )
						{
							playMusic( 2 );
							return;
						}
						break;
					}
					break;
				}
				stopMusic();
				return;

			case 16:
				loadSettings();
				popMenu();
				return;

			case 17:
				// If none of options 1 to 3 is chosen, option 2 is chosen and saved before the
				// state change.
				if ( isSettingSet( 0 ) )
				{
					setSetting( 2, 1 );
					saveSettings();
				}
				GameCanvas.setState( 5 );
				pauseMenu();
				GameCanvas.resetKeys();
				return;

			case 18:
				// Chooses option 0, which clears options 1 to 3, and saves.
				setSetting( 0, 1 );
				saveSettings();
				GameCanvas.setState( 5 );
				pauseMenu();
				GameCanvas.resetKeys();
				return;

			case 20:
				// Commands 20 to 22 resume the game in gameMode 2 and otherwise run command 42; 21
				// first stops music and chooses option 2.
				if ( gameMode == 2 )
				{
					handleCommand( 12, 0 );
					return;
				}
				handleCommand( 42, 0 );
				return;

			case 21:
				stopMusic();
				setSetting( 2, 1 );
				saveSettings();
				if ( gameMode == 2 )
				{
					handleCommand( 12, 0 );
					return;
				}
				handleCommand( 42, 0 );
				return;

			case 22:
				if ( gameMode == 2 )
				{
					handleCommand( 12, 0 );
					return;
				}
				handleCommand( 42, 0 );
				break;

			case 30:
				pauseMenu();
				GameCanvas.setState( 5 );
				startTransition( 0, -1, true );
				return;

			case 31:
				// Starts the animated transition to position 2 and queues command 32, which
				// drawTransition issues once the movement and its wait have ended.
				startTransition( 2, 32, true );
				return;

			case 32:
				menuStack.removeAllElements();
				setMenu( 0 );
				resumeMenu();
				GameCanvas.setState( -1 );
				startTransition( 0, -1, true );
				return;

			case 51:
				// A score higher than the stored one for the current level is saved; finishing
				// level 5 in gameMode 2 also sets the flag at index 7.
				if ( saveValues[ GameCanvas.level ] < GameCanvas.score )
				{
					saveValues[ GameCanvas.level ] = GameCanvas.score;
					if ( GameCanvas.level == 5 && gameMode == 2 )
					{
						saveValues[ 7 ] = 1;
					}
					writeSaveValues();
				}
				handleCommand( 13, 0 );
				return;

			case 52:
				if ( saveValues[ GameCanvas.level ] < GameCanvas.score )
				{
					saveValues[ GameCanvas.level ] = GameCanvas.score;
					if ( GameCanvas.level == 5 && gameMode == 2 )
					{
						saveValues[ 7 ] = 1;
					}
					writeSaveValues();
				}
				GameCanvas.nextUpdate = Integer.MAX_VALUE;
				// gameMode 0 continues with command 45; otherwise levels 2 and 5 move to a game
				// state and other levels return to the main menu.
				if ( gameMode == 0 )
				{
					handleCommand( 45, 0 );
					return;
				}
				switch ( GameCanvas.level )
				{
				case 2:
					GameCanvas.setState( 16 );
					pauseMenu();
					return;

				case 5:
					GameCanvas.setState( 64 );
					pauseMenu();
					return;

				default:
					handleCommand( 13, 0 );
					return;
				}

			case 53:
				// Clears the stored scores for levels 2 to 5 and the flag at index 7, then leaves
				// the page.
				saveValues[ 2 ] = 0;
				saveValues[ 3 ] = 0;
				saveValues[ 4 ] = 0;
				saveValues[ 5 ] = 0;
				saveValues[ 7 ] = 0;
				writeSaveValues();
				popMenu();
				return;

			default:
				break;
			}
			// --------------------------------------------------------------------------
		}


		/**
		 * Resets canvas ticker slots 0 and 1, the slots drawMenuItem uses for unselected and
		 * selected button texts.
		 */
		public static final void resetCommands()
		{
			// --------------------------------------------------------------------------
			canvas.setTicker( 0, 0, 0 );
			canvas.setTicker( 1, -1, 0 );
			// --------------------------------------------------------------------------
		}


		public static final String[] buildInfoText( int id, Font f, int width )
		{
			// --------------------------------------------------------------------------
			String[] lines = null;

			switch ( id )
			{
			case 1:
				{
					// A fixed year line, two strings and the MIDlet-Version property, wrapped to
					// the given width.
					lines = wrapText( "(c) 2007,\n" + getString( 131 ) + "\n" + getString( 68 ) + "\n" + midlet.getAppProperty( "MIDlet-Version" ), f, width, 0 );
					break;
				}

			case 3:
				{
					String s;
					// Count text: string 129 for 0, the count and string 16 for 1, and the count
					// and string 15 for larger values, such as "3 " plus string 15.
					if ( saveValues[ 2 ] == 0 )
					{
						s = getString( 129 );
					}
					else if ( saveValues[ 2 ] == 1 )
					{
						s = saveValues[ 2 ] + " " + getString( 16 );
					}
					else
					{
						s = saveValues[ 2 ] + " " + getString( 15 );
					}
					lines = wrapText( s + "\n\n", f, width, 0 );
					break;
				}

			case 6:
				{
					// Shows string 129 until the level-5 score is positive; with the flag at index
					// 7 set, string 61 is placed before the score.
					String s = saveValues[ 5 ] > 0
							? ( saveValues[ 7 ] == 1 ? getString( 61 ) + " " : "" ) + saveValues[ 5 ] + " " + getString( 62 )
							: getString( 129 );
					lines = wrapText( s + "\n\n", f, width, 0 );
					break;
				}

			case 7:
				{
					String s = null;
					switch ( GameCanvas.level )
					{
					case 2:
						s = getString( 14 );
						break;

					case 5:
						s = getString( 60 );
						break;

					default:
						break;
					}

					String s1 = s + "\n" + GameCanvas.score + "\n\n";
					String s2;
					// A score above the stored one adds string 147; otherwise string 151 and the
					// stored value are shown below the score.
					if ( GameCanvas.score > saveValues[ GameCanvas.level ] )
					{
						s2 = s1 + getString( 147 );
					}
					else
					{
						s2 = s1 + getString( 151 ) + "\n" + saveValues[ GameCanvas.level ];
					}
					lines = wrapText( s2, f, width, 0 );
					break;
				}

			case 8:
				{
					// Each line pairs a key name from the canvas with its string, separated by
					// blank lines.
					lines = wrapText( GameCanvas.keyName( 15 ) + ": " + getString( 73 ) + "\n\n"
							+ GameCanvas.keyName( 25 ) + ": " + getString( 71 ) + "\n\n"
							+ GameCanvas.keyName( 30 ) + ": " + getString( 72 ) + "\n\n"
							+ GameCanvas.keyName( 20 ) + ": " + getString( 70 ) + "\n\n"
							+ GameCanvas.keyName( 35 ) + ": " + getString( 75 ) + "\n\n"
							+ GameCanvas.keyName( 90 ) + ": " + getString( 117 ) + "\n\n", f, width, 0 );
					break;
				}

			case 11:
				{
					lines = wrapText( GameCanvas.keyName( 35 ) + ": " + getString( 90 ) + "\n\n"
							+ GameCanvas.keyName( 15 ) + ": " + getString( 73 ) + "\n\n"
							+ GameCanvas.keyName( 20 ) + ": " + getString( 70 ) + "\n\n"
							+ GameCanvas.keyName( 90 ) + ": " + getString( 117 ) + "\n\n", f, width, 0 );
					break;
				}

			case 12:
				{
					lines = wrapText( GameCanvas.resultValue + getString( 57 ), f, width, 0 );
					break;
				}

			default:
				break;
			}

			return lines;
			// --------------------------------------------------------------------------
		}


		public static final void resumeMenu()
		{
			// --------------------------------------------------------------------------
			if ( menuOpen == false )
			{
				menuOpen = true;
			}
			// --------------------------------------------------------------------------
		}


		public static final void pauseMenu()
		{
			// --------------------------------------------------------------------------
			if ( menuOpen == true )
			{
				menuOpen = false;
				// Clearing frameDirty makes the next drawBackground repaint the scene into the
				// buffer.
				frameDirty = false;
			}
			// --------------------------------------------------------------------------
		}


		/**
		 * Opens menu 16 with its option and text slots filled in and mode -1.
		 */
		public static final void showMenuPage( int option, int text )
		{
			// --------------------------------------------------------------------------
			setMenuAttrs( 16, -1, option, text );
			// --------------------------------------------------------------------------
		}


		public static final void openMenuPage( int mid, int option, int text )
		{
			// --------------------------------------------------------------------------
			setMenuAttrs( mid, -1, option, text );
			// --------------------------------------------------------------------------
		}


		public static final void setMenuAttrs( int mid, int mode, int option, int text )
		{
			// --------------------------------------------------------------------------
			for ( int i = ( menuItems[ mid ].length / 4 ); --i >= 0; )
			{
				// Rewrites the static menu table in place, so the values persist for later visits:
				// soft key and option items (types 1 and 3) get text as value, type 13 gets mode
				// as extra, and type 151 items get option as string id.
				switch ( menuItems[ mid ][ ( i << 2 ) + 2 ] )
				{
				case 1:
				case 3:
					menuItems[ mid ][ ( i << 2 ) + 1 ] = ( short ) text;
					continue;

				case 13:
					menuItems[ mid ][ ( i << 2 ) + 3 ] = ( short ) mode;
					continue;

				case 151:
					menuItems[ mid ][ ( i << 2 ) + 0 ] = ( short ) option;
					continue;

				default:
					continue;
				}
			}

			// When no menu is showing, the stack is emptied so this page opens as a root page
			// without a back entry.
			if ( ( menuOpen != true ) || ( currentMenu == -1 ) )
			{
				resumeMenu();
				menuStack.removeAllElements();
			}

			setMenu( mid );

			// ------------------------------------------------------------------------
		}


		/**
		 * Maps a radio item value to its settingFlags state: 1 when the matching option is in
		 * effect, 2 otherwise. Values 0 to 2 test options 0 to 2, value 7 tests option 3, and any
		 * other value gives 2.
		 */
		public static final byte itemState( int item_id )
		{
			// --------------------------------------------------------------------------
			int index = 2;

			switch ( item_id )
			{
			case 0:
				if ( isSettingSet( 0 ) )
				{
					index = 1;
				}
				break;

			case 1:
				if ( isSettingSet( 1 ) )
				{
					index = 1;
				}
				break;

			case 2:
				if ( isSettingSet( 2 ) )
				{
					index = 1;
				}
				break;

			case 7:
				if ( isSettingSet( 3 ) )
				{
					index = 1;
				}
				break;

			default:
				break;
			}
			return ( byte ) index;

			// --------------------------------------------------------------------------
		}


		/**
		 * Applies a chosen radio value: values 0 to 2 with mod 1 choose options 0 to 2; other
		 * values change nothing here.
		 */
		public static final void applyItemAction( int item_id, int mod )
		{
			// --------------------------------------------------------------------------
			switch ( item_id )
			{
			case 0:
				if ( mod == 1 )
				{
					setSetting( 0, 1 );
				}
				break;

			case 1:
				if ( mod == 1 )
				{
					setSetting( 1, 1 );
				}
				break;

			case 2:
				if ( mod == 1 )
				{
					setSetting( 2, 1 );
				}
				break;

			default:
				break;
			}
			// --------------------------------------------------------------------------
		}


		public static final int countItems( int menu_id )
		{
			// --------------------------------------------------------------------------
			short count = 0;

			short[] menu = menuItems[ menu_id ];
			// Each item is four shorts, so the count equals the row length divided by four.
			for ( int count_items = menu.length / 4, i = 0; i < count_items; ++i )
			{
				++count;
			}

			return count;
			// --------------------------------------------------------------------------
		}


		public static final int countSelectable( int menu_id )
		{
			// --------------------------------------------------------------------------
			short count = 0;

			short[] menu = menuItems[ menu_id ];
			for ( int count_items = menu.length / 4, i = 0, x = 0; i < count_items; ++i, x += 4 )
			{
				// Types 100 to 199 are selectable, including the text blocks from 151 on.
				if ( ( menu[ x + 2 ] > 99 ) && ( menu[ x + 2 ] < 200 ) )
				{
					++count;
				}
			}

			return count;
			// --------------------------------------------------------------------------
		}


		public static final int countActive( int menu_id )
		{
			// --------------------------------------------------------------------------
			short count = 0;

			short[] menu = menuItems[ menu_id ];
			for ( int count_items = menu.length / 4, i = 0, x = 0; i < count_items; ++i, x += 4 )
			{
				// Types 100 to 149 are the activatable buttons.
				if ( ( menu[ x + 2 ] > 99 ) && ( menu[ x + 2 ] < 150 ) )
				{
					++count;
				}
			}

			return count;
			// --------------------------------------------------------------------------
		}


		public static final String itemText( short menu, short item )
		{
			// --------------------------------------------------------------------------
			String s_text = "";

			short[] menu_list = menuItems[ menu ];
			short index = menu_list[ ( item << 2 ) + 0 ];

			// A negative string id gives an empty text.
			if ( index >= 0 )
			{
				s_text = getString( index );
			}

			return s_text;
			// --------------------------------------------------------------------------
		}


		public static final int findFirstSelectable( int menu )
		{
			// --------------------------------------------------------------------------
			int id = -1;
			int current = 0;

			short items[] = menuItems[ menu ];

			// Scans items forward until a selectable type or the end of the row; -1 means the menu
			// has none.
			for ( boolean found = false; !found; ++current )
			{
				int index = ( current << 2 ) + 2;
				if ( index <= items.length )
				{
					short action = items[ index ];
					if ( ( action > 99 ) && ( action < 200 ) )
					{
						id = current;
						found = true;
					}
				}
				else
				{
					found = true;
				}
			}

			return id;
			// --------------------------------------------------------------------------
		}


		public static final int findLastSelectable( int menu )
		{
			// --------------------------------------------------------------------------
			int id = -1;

			short items[] = menuItems[ menu ];

			// Scans items backward; -1 means the menu has none.
			for ( int count_items = items.length / 4, i = count_items - 1; i >= 0; --i )
			{
				short item = items[ ( i << 2 ) + 2 ];
				if ( ( item > 99 ) && ( item < 200 ) )
				{
					id = i;
					break;
				}
			}

			return id;
			// --------------------------------------------------------------------------
		}


		/**
		 * On a text block the view first scrolls 10 px at once, and the selection moves on only
		 * when the last drawMenu pass saw a selectable item below. Otherwise the next item is
		 * chosen and non-selectable ones are skipped by recursion, stopping at the last selectable
		 * item.
		 */
		public static final void moveDown()
		{
			// --------------------------------------------------------------------------
			boolean has_selectable = false;

			if ( countSelectable( currentMenu ) > 0 )
			{
				has_selectable = true;
			}

			if ( has_selectable )
			{
				short[] items = menuItems[ currentMenu ];
				short action = items[ ( selectedIndex << 2 ) + 2 ];

				int count_items = items.length / 4;

				// if current item is a text block, try to scroll first
				if ( ( action == 151 ) || ( action == 153 ) || ( action == 154 ) || ( action == 155 ) )
				{
					scrollClampSimple( scrollOffset - 10 );

					if ( hasNextBelow )
					{
						// Prefers the first selectable item found below during the last draw pass.
						if( firstVisibleAfter >= 0 )
						{
							selectedIndex = firstVisibleAfter;
							return;
						}
						++selectedIndex;
					}
					return;
				}

				++selectedIndex;

				// Stepping past the last row stays on the last row.
				if ( selectedIndex >= count_items )
				{
					--selectedIndex;
				}

				action = items[ ( selectedIndex << 2 ) + 2 ];

				if ( ( action <= 99 ) || ( action >= 200 ) )
				{
					int last = findLastSelectable( currentMenu );

					if ( selectedIndex >= last )
					{
						selectedIndex = last;
					}
					else
					{
						// Each recursive call skips one more non-selectable item.
						moveDown();
					}
				}
			}

			// Tickers restart for the new selection and the items are measured again.
			resetCommands();
			layoutMenu( currentMenu );
			// --------------------------------------------------------------------------
		}

		/**
		 * Mirrors moveDown: on a text block the view scrolls up 10 px until it reaches the top,
		 * then the selection leaves the block; pendingPrev from the last draw lets the selection
		 * jump back to a text block that follows an earlier selectable item.
		 */
		public static final void moveUp()
		{
			// --------------------------------------------------------------------------
			boolean has_selectable = false;

			if ( countSelectable( currentMenu ) > 0 )
			{
				has_selectable = true;
			}

			int first = selectedIndex;

			if ( has_selectable )
			{
				short[] items = menuItems[ currentMenu ];
				short action = items[ ( selectedIndex << 2 ) + 2 ];

				// if current item is a text block, scroll up first
				if ( ( action == 151 ) || ( action == 153 ) || ( action == 154 ) || ( action == 155 ) )
				{
					if( scrollOffset < 0 )
					{
						scrollClampSimple( scrollOffset + 10 );
					}
					else
					{
						--selectedIndex;
					}

					// If the text block is still selected while a text block follows an earlier
					// selectable item, the selection moves one up anyway.
					if( ( hasPrevAbove ) && ( first == selectedIndex ) )
					{
						--selectedIndex;
					}
				}
				else if( ( pendingPrev >= 0 ) && ( pendingPrev < selectedIndex ) )
				{
					selectedIndex = pendingPrev;
				}
				else
				{
					--selectedIndex;
				}

				int first_item = findFirstSelectable( currentMenu );

				// Going above the first selectable item restores the selection held on entry.
				if ( selectedIndex < first_item )
				{
					selectedIndex = first;
				}

				action = items[ ( selectedIndex << 2 ) + 2 ];

				if ( ( action <= 99 ) || ( action >= 200 ) )
				{
					// Non-selectable items are skipped one per recursive call.
					moveUp();
				}
			}
			layoutMenu( currentMenu );
			// --------------------------------------------------------------------------
		}


		public static final void activateItem()
		{
			// --------------------------------------------------------------------------
			int count = menuItems[ currentMenu ].length / 4;

			// Type 101 opens the submenu named by value after pushing the current menu, selection
			// and scroll; 102 runs command value with extra as parameter; 103 chooses a radio
			// button.
			if ( ( selectedIndex >= 0 ) && ( selectedIndex < count ) )
			{
				short[] items = menuItems[ currentMenu ];
				int src = selectedIndex << 2;
				short value = items[ src + 1 ];
				short extra = items[ src + 3 ];

				short action = items[ src + 2 ];

				switch ( action )
				{
				case 101:
					{
						menuStack.push( new Integer( currentMenu ) );
						menuStack.push( new Integer( selectedIndex ) );
						menuStack.push( new Integer( scrollOffset ) );

						setMenu( value );
					}
					break;

				case 102:
					{
						handleCommand( value, extra );
					}
					break;

				case 103:
					{
						int button_id = -1;

						// button_id is the position of the selected radio among the type-103
						// items, counting from 0, which is its index in settingFlags.
						for ( int i = 0; i <= selectedIndex; i++ )
						{
							if ( menuItems[ currentMenu ][ ( i << 2 ) + 2 ] == 103 )
							{
								button_id++;
							}
						}

						// A group id in extra unchecks every radio of that group before the chosen
						// one is set. Example in menu 5: rows 2 and 3 are radios of group 1;
						// choosing row 3 gives button_id 1, sets both flags to 2, then flag 1 to
						// 1, and applies value 2, choosing option 2.
						if ( extra >= 0 )
						{
							// turn off the other buttons of this group
							int c = 0;

							for ( int i = 0; i < count; i++ )
							{
								if ( menuItems[ currentMenu ][ ( i << 2 ) + 2 ] != 103 )
								{
									continue;
								}

								if ( menuItems[ currentMenu ][ ( i << 2 ) + 3 ] == extra )
								{
									settingFlags[ c ] = 2;
								}

								c++;
							}
						}

						settingFlags[ button_id ] = 1;
						applyItemAction( value, 1 );
					}
					break;

				default:
					break;
				}
			}

			GameCanvas.resetKeys();

			// --------------------------------------------------------------------------
		}

		/**
		 * fills the runtime data of a menu and computes its layout
		 */
		public static final void buildMenu( short menu )
		{
			// --------------------------------------------------------------------------
			short[] items = menuItems[ currentMenu ];
			// setMenu sets currentMenu before calling this, so items and menu name the same row.
			itemCount = countItems( menu );

			if ( itemTexts == null || itemTexts.length != itemCount )
			{
				itemTexts = new String[ itemCount ];
			}

			int text_items = 0;
			int radio_items = 0;
			boolean has_active = false;

			// Every layout and command field is reset before prepareMenu applies the page-specific
			// geometry.
			lastSelectable = -1;
			firstSelectable = -1;
			menuFlags = 8;
			contentTop = 0;
			leftMargin = 0;
			contentRight = GameCanvas.screenWidth;
			viewBottom = GameCanvas.screenHeight;
			contentHeight = 0;
			optionIndex = -1;
			rightCommandIndex = -1;
			leftCommandIndex = -1;
			rightCommandIcon = -1;
			leftCommandIcon = -1;
			rightCommandText = null;
			leftCommandText = null;

			prepareMenu( menu );

			scrollOffset = 0;
			// drawSoftkeys with a null Graphics only reports the bar height, 0 for icon keys,
			// which is taken off the content area.
			viewBottom -= drawSoftkeys( null, false, true );
			// The text area sits 10 px inside each side margin and 2 px inside the top and bottom.
			// Example: margins 10 and 166 on a 176 px screen give textX 20 and textWidth 136.
			textX = leftMargin + 10;
			textY = contentTop + 2;
			textWidth = contentRight - leftMargin - 10 - 10;
			textHeight = viewBottom - contentTop - 2 - 2;

			for ( short i = 0; i < itemCount; i++ )
			{
				// Each item is four shorts: column 0 a string id for its text (-1 for none),
				// column 1 a value, column 2 the type and column 3 an extra. Types used here: 1
				// and 2 left and right soft keys, 3 option index, 5 to 7 set, add and clear
				// menuFlags bits, 12 and 13 decorations, 50 and 151 to 153 wrapped text, 100 to
				// 103 buttons, 154 a picture and 155 a spacer.
				short type = menuItems[ menu ][ ( i << 2 ) + 2 ];
				short value = menuItems[ menu ][ ( i << 2 ) + 1 ];

				switch ( type )
				{
				case 1:
					// Soft key items store the command in value, the label's string id in column 0
					// and the icon frame in extra; the last such item for each side wins.
					leftCommandIndex = value;
					leftCommandText = getString( items[ ( i << 2 ) + 0 ] );
					leftCommandIcon = items[ ( i << 2 ) + 3 ];
					break;

				case 2:
					rightCommandIndex = value;
					rightCommandText = getString( items[ ( i << 2 ) + 0 ] );
					rightCommandIcon = items[ ( i << 2 ) + 3 ];
					break;

				case 3:
					optionIndex = value;
					break;

				case 5:
					// Type 5 replaces the flags, 6 sets bits and 7 clears bits, applied in item
					// order.
					menuFlags = value;
					break;

				case 6:
					menuFlags |= value;
					break;

				case 7:
					menuFlags &= ~value;
					break;

				case 50:
				case 151:
				case 152:
				case 153:
					// Text items get no itemTexts entry; their wrapped lines are built below.
					text_items++;
					break;

				case 103:
					radio_items++;
					// fall through: radio buttons also have a label

				default:
					itemTexts[ i ] = itemText( menu, i );
					break;
				}

				// The selectable range covers types 100 to 199; has_active records any button from
				// 100 to 149 for the default select key.
				if ( type > 99 && type < 200 )
				{
					if ( firstSelectable == -1 )
					{
						firstSelectable = i;
					}

					lastSelectable = i;

					if ( type > 99 && type < 150 )
					{
						has_active = true;
					}
				}
			}

			if ( radio_items > 0 )
			{
				// The flags array is reused when its length already matches the number of radio
				// items.
				if ( settingFlags == null || settingFlags.length != radio_items )
				{
					settingFlags = new byte[ radio_items ];
				}

				int r = 0;
				for ( int i = 0; i < itemCount; i++ )
				{
					if ( items[ ( i << 2 ) + 2 ] == 103 )
					{
						settingFlags[ r ] = itemState( items[ ( i << 2 ) + 1 ] );
						r++;
					}
				}
			}

			if ( text_items > 0 )
			{
				// Wrapping runs once per build and before layoutMenu, which needs itemLines to
				// measure text; the counting order here is the one layoutMenu and drawMenu use to
				// index itemLines.
				itemLines = new String[ text_items ][];
				int t = 0;

				for ( short i = 0; i < itemCount; i++ )
				{
					switch ( items[ ( i << 2 ) + 2 ] )
					{
					case 50:
					case 151:
					case 152:
						itemLines[ t ] = wrapText( itemText( menu, i ), GameCanvas.fonts[ 2 ], textWidth, 0 );
						t++;
						break;

					case 153:
						{
							short info = items[ ( i << 2 ) + 1 ];
							// Type 153 builds its text from game data through buildInfoText, with
							// value as the page id.
							itemLines[ t ] = buildInfoText( info, GameCanvas.fonts[ 2 ], textWidth );
							t++;
							break;
						}

					default:
						break;
					}
				}
			}

			// Total height of all items, the bound for scrolling.
			contentHeight = layoutMenu( menu );

			resetCommands();
			canvas.setTicker( 2, -1, 0 );
			canvas.setTickerArea( 0, textX, textY, textWidth, textHeight );
			canvas.setTickerArea( 1, textX, textY, textWidth, textHeight );

			// The selection starts at the first selectable item, or -1 when there is none.
			selectedIndex = findFirstSelectable( menu );

			// default soft keys
			if ( leftCommandIndex == -1 && has_active )
			{
				// Without a defined left key, a page with buttons gets select (command 1) with
				// string 150 and icon 0.
				leftCommandIndex = 1;
				leftCommandText = getString( 150 );
				leftCommandIcon = 0;
			}

			if ( rightCommandIndex == -1 && menuStack.size() > 0 )
			{
				// Without a defined right key, a page reached from another menu gets back (command
				// 2) with string 110 and icon 3.
				rightCommandIndex = 2;
				rightCommandText = getString( 110 );
				rightCommandIcon = 3;
			}
			// --------------------------------------------------------------------------
		}

		/**
		 * Drops the page's texts and wrapped lines; the next buildMenu allocates them again.
		 */
		public static final void clearMenu( int menu )
		{
			// clears menu and frees it for next use
			// --------------------------------------------------------------------------
			itemTexts = null;
			itemLines = null;
			itemCount = 0;

			// --------------------------------------------------------------------------
		}
		
		// ------------------------------------------------------------------------
		/**
		 * measures all items of a menu and returns the total height
		 */
		public static final int layoutMenu( int menu_id )
		{
			// Sums item heights in a measure-only pass; the text and radio counters advance in the
			// same order as in buildMenu, so each item reaches its own itemLines or settingFlags
			// slot.
			int y = 0;

			short[] items = menuItems[ menu_id ];

			itemCount = countItems( menu_id );

			int text_index = 0;
			int radio_index = 0;
			int index = 0;

			for ( int i5 = 0; i5 < itemCount; ++i5 )
			{
				short descriptor = items[ ( i5 << 2 ) + 2 ];

				switch ( descriptor )
				{
				case 50:
				case 151:
				case 152:
				case 153:
					index = text_index++;
					break;

				case 103:
					index = radio_index++;
					break;

				default:
					break;
				}

				y += drawMenuItem( null, descriptor, itemTexts[ i5 ], index, y, i5 == selectedIndex, items[ ( i5 << 2 ) + 1 ], items[ ( i5 << 2 ) + 3 ] );
			}
			return y;
		}

		// ------------------------------------------------------------------------
		/**
		 * draw the current menu page
		 */
		public static final void drawMenu( Graphics g )
		{
			// --------------------------------------------------------------------------
			if ( currentMenu == -1 )
			{
				return;
			}

			short[] items = menuItems[ currentMenu ];
			int src;
			// Items start at the top of the text area shifted by scrollOffset, which is 0 or
			// negative.
			int y = textY + scrollOffset;

			int text_index = 0;
			int radio_index = 0;
			int index = 0;

			// The navigation hints are recomputed on every pass.
			hasNextBelow = false;
			hasPrevAbove = false;
			boolean has_list = false;
			
			seenSelectable = false;
			firstVisibleAfter = -1;
			pendingPrev = -1;

			setViewport( g, textX, textY, textWidth, textHeight );
			
			for ( int i5 = 0; i5 < itemCount; ++i5 )
			{
				src = i5 << 2;
				short descriptor = items[ src + 2 ];

				// Items hidden with a negative type take no space and are not drawn.
				if ( descriptor < 0 )
				{
					continue;
				}

				boolean i_selected = i5 == selectedIndex;

				// The clip is set back to the viewport before each item.
				applyClip( g );
				
				switch ( descriptor )
				{
				case 50:
				case 151:
				case 152:
				case 153:
					index = text_index++;
					break;

				case 103:
					index = radio_index++;
					break;

				default:
					break;
				}

				// Measures first, so items outside the text area can be skipped without drawing
				// them.
				int y_add = drawMenuItem( null, descriptor, itemTexts[ i5 ], index, y, i_selected, items[ src + 1 ], items[ src + 3 ] );

				// only if either line within screen OR active
				if ( ( y + y_add > textY && y < ( textY + textHeight ) ) || i_selected || descriptor <= 99 || descriptor >= 200 )
				{
					// Drawn when any part lies inside the text area, when selected, or when its
					// type is outside 100 to 199, such as decorations.
					y_add = drawMenuItem( g, descriptor, itemTexts[ i5 ], index, y, i_selected, items[ src + 1 ], items[ src + 3 ] );

					if ( ( descriptor != 151 ) && ( descriptor != 153 ) && ( descriptor != 154 ) && ( descriptor != 155 ) )
					{
						if( descriptor > 99 && descriptor < 200 )
						{
							if( i_selected )
							{
								// The selected item pulls the view toward itself on every drawn
								// frame, giving gradual scrolling through scrollClamp.
								scrollToItem( y, y_add, selectedIndex );
							}

							// more items below?
							if( has_list && i5 > selectedIndex )
							{
								// A selectable item after the selection that follows a text block
								// tells moveDown where to jump.
								hasNextBelow = true;

								if( firstVisibleAfter < 0 )
								{
									firstVisibleAfter = i5;
								}
							}

							seenSelectable = true;
							lastSelectableSeen = i5;
						}
					}
					else
					{
						// Text blocks (151, 153) and picture and spacer items (154, 155) mark the
						// page as holding scrollable content.
						has_list = true;
						if( seenSelectable && lastSelectableSeen < selectedIndex )
						{
							hasPrevAbove = true;
							pendingPrev = i5;
						}
					}
				}

				y += y_add;
			}

			setViewport( g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight );

			// --------------------------------------------------------------------------
		}


		public static final void scrollToItem( int y, int h, int index )
		{
			// Converts the item's screen y into a position measured from contentTop and aims the
			// item's centre at the middle of the text area. Example with enough content:
			// contentTop 20, textHeight 100, scrollOffset 0 and an item at y 150 with height 20
			// give target 140 and a request of 0 + 50 - 140 = -90; scrollClamp moves half of that,
			// to -45, on this frame.
			y -= contentTop;

			int target = y + ( h >> 1 );
		
			// compare with screen center
			scrollClamp( scrollOffset + ( textHeight >> 1 ) - target );
		}

	
		public static final int scrollClamp( int to )
			// ------------------------------------------------------------------------
		{
			// limit range
			int off = contentHeight - textHeight;
			// Allowed offsets run from 0 down to -(contentHeight - textHeight); content shorter
			// than the area leaves the offset at 0.
			if ( to < -off )
			{
				to = -off;
			}
			if ( to > 0 )
			{
				to = 0;
			}

			// smooth scrolling
			int d = ( scrollOffset - to ) ;
			// Moves half the remaining distance per call, so repeated calls ease in; a distance of
			// 1 or -1 is taken in full so the offset reaches the target.
			if( d > 1 )
			{
				d >>= 1;
			}

			if( d < -1 )
			{
				d >>= 1;
			}

			scrollOffset -= d;

			return d;
			// ------------------------------------------------------------------------
		}


		public static final int scrollClampSimple( int to )
			// ------------------------------------------------------------------------
		{
			// limit range
			int off = contentHeight - textHeight;
			if ( to < -off )
			{
				to = -off;
			}

			if ( to > 0 )
			{
				to = 0;
			}

			// Jumps straight to the clamped target and returns the distance moved.
			int d = ( scrollOffset - to ) ;
			scrollOffset -= d;

			return d;
			// ------------------------------------------------------------------------
		}

		/**
		 * returns to the previous menu on the stack
		 */
		public static final void popMenu()
		{
			// --------------------------------------------------------------------------
			if ( !menuStack.empty() )
			{
				// Pops in reverse of the push order: scroll, selection, menu.
				int scroll_offset = ( ( Integer ) menuStack.pop() ).intValue();
				int old_selection = ( ( Integer ) menuStack.pop() ).intValue();
				int old_menu = ( ( Integer ) menuStack.pop() ).intValue();

				// setMenu resets selection and scroll, so the saved values are restored after it.
				setMenu( old_menu );

				selectedIndex = old_selection;
				scrollOffset = scroll_offset;
			}
			// --------------------------------------------------------------------------
		}

		/**
		 * @param id
		 *            menu to activate and display
		 */
		public static final void setMenu( int id )
			// --------------------------------------------------------------------------
		{
			short menu_id = ( short ) id;
			GameCanvas.clearInput();
			GameCanvas.resetKeys();
			GameCanvas.clearRepeat();

			// The old page's runtime data is released before currentMenu changes and buildMenu
			// runs for the new one.
			clearMenu( currentMenu );
			
			currentMenu = menu_id;
			buildMenu( menu_id );
			// --------------------------------------------------------------------------
		}

		// ------------------------------------------------------------------------
		private static byte settings[] = new byte[ 6 ];

		// ------------------------------------------------------------------------
		public static final void loadSettings()
		{
			// --------------------------------------------------------------------------
			if ( saveExists( 1 ) )
			{
				// record exists -> get it
				settings = loadSave( 1 );

				// A stored record of any other size is replaced by zeros in memory, which reads as
				// option 0, without saving it.
				if ( settings.length != 6 )
				{
					settings = new byte[ 6 ];
					return;
				}
			}
			else
			{
				// initialize defaults
				settings[ 0 ] = 0;
				settings[ 1 ] = 0;
				// Defaults choose option 2; they are written at once so the store exists next
				// time.
				settings[ 2 ] = 1;
				settings[ 3 ] = 0;
				settings[ 4 ] = 0;
				settings[ 5 ] = 0;

				saveSettings();
			}
			// --------------------------------------------------------------------------
		}


		public static final void saveSettings()
		{
			// --------------------------------------------------------------------------
			writeSave( 1, settings );
			// --------------------------------------------------------------------------
		}


		/**
		 * Entries 1 to 3 form one single choice, with option 0 meaning none of them: choosing 0
		 * clears 1 to 3, and choosing 1, 2 or 3 clears the other two. Other writes of 0 or 1 set
		 * the byte directly, and other values are ignored. Example: setSetting(3, 1) leaves
		 * entries 1 to 3 as 0, 0, 1, so isSettingSet(0) is false and isSettingSet(3) true.
		 */
		public static final void setSetting( int index, int value )
		{
			// --------------------------------------------------------------------------
			if ( ( index < -1 ) || ( index >= settings.length ) || ( !( ( value == 0 ) || ( value == 1 ) ) ) )
			{
				return;
			}

			// entries 1 to 3 are a single choice, 0 means none of them
			if ( index == 1 && value == 1 )
			{
				settings[ 1 ] = 1;
				settings[ 2 ] = 0;
				settings[ 3 ] = 0;
				return;
			}

			if ( index == 2 && value == 1 )
			{
				settings[ 1 ] = 0;
				settings[ 2 ] = 1;
				settings[ 3 ] = 0;
				return;
			}

			if ( index == 0 && value == 1 )
			{
				settings[ 1 ] = 0;
				settings[ 2 ] = 0;
				settings[ 3 ] = 0;
				return;
			}

			if ( index == 3 && value == 1 )
			{
				settings[ 1 ] = 0;
				settings[ 2 ] = 0;
				settings[ 3 ] = 1;
				return;
			}

			// simple bool
			settings[ index ] = ( byte ) value;

			// --------------------------------------------------------------------------
		}


		public static final boolean isSettingSet( int index )
		{
			// --------------------------------------------------------------------------
			if ( !( ( index < -1 ) || ( index >= settings.length ) ) )
			{
				// handle single choice selection
				if ( index == 0 )
				{
					// Option 0 is not stored; it is in effect when none of options 1 to 3 is.
					if ( ( settings[ 1 ] == 0 ) && ( settings[ 2 ] == 0 ) && ( settings[ 3 ] == 0 ) )
					{
						return true;
					}

					return false;
				}

				if ( settings[ index ] == 1 )
				{
					return true;
				}

				return false;

			}
			// --------------------------------------------------------------------------
			return false;
		}

		// ------------------------------------------------------------------------
		public static int clipY, 
				   clipX, 
				   clipRight, 
				   clipBottom, 
				   clipWidth, 
				   clipHeight;

		/**
		 * True when the viewport is the full screen, which lets drawSprite skip its own cropping.
		 */
		public static boolean clipFullScreen = false;

		// ------------------------------------------------------------------------
		public static int clipAreaY, 
				   clipAreaX, 
				   clipAreaRight, 
				   clipAreaBottom;

		// ------------------------------------------------------------------------
		public static boolean clipActive = false;

		// ------------------------------------------------------------------------
		public static final void setViewport( Graphics g, int x, int y, int width, int height )
		{
			// Records the viewport that drawSprite uses for rejection and cropping, and sets the
			// Graphics clip to it.
			clipY = y;
			clipX = x;
			clipRight = x + width;
			clipBottom = y + height;
			clipWidth = width;
			clipHeight = height;
			clipFullScreen = x == 0 && y == 0 && width == GameCanvas.screenWidth && height == GameCanvas.screenHeight;

			applyClip( g );
		}

		// ------------------------------------------------------------------------
		public static final void setClipArea( Graphics g, int x, int y, int width, int height )
		{
			clipAreaX = x;
			clipAreaY = y;

			g.setClip( x, y, width, height );

			clipAreaRight = x + width;
			clipAreaBottom = y + height;

			// clipActive marks a clip area set directly instead of through applyClip; drawSprite
			// then restores the viewport clip for any sprite that would reach outside that area.
			clipActive = true;
		}

		// ------------------------------------------------------------------------
		public static final boolean isInsideClip( int x, int y, int width, int height )
		{
			// True when the rectangle lies fully inside the last clip area.
			if ( ( x >= clipAreaX ) && ( y >= clipAreaY ) && ( ( x + width ) <= clipAreaRight ) && ( ( y + height ) <= clipAreaBottom ) )
			{
				return true;
			}

			return false;
		}

		// ------------------------------------------------------------------------
		public static final void applyClip( Graphics g )
		{
			setClipArea( g, clipX, clipY, clipWidth, clipHeight );
			// Sets the Graphics clip to the viewport and clears clipActive, since this clip
			// already matches it.
			clipActive = false;
		}

		// ------------------------------------------------------------------------
		public static final int fontHeight( int font )
		{
			// ------------------------------------------------------------------------
			return GameCanvas.fonts[ font ].getHeight();
			// ------------------------------------------------------------------------
		}

		// ------------------------------------------------------------------------
		/**
		 * draws text with a font, or with a digit sprite if type is 99
		 */
		public static final void drawText( Graphics g, int x, int y, String text, int type, int align, int effects, int c, int c2 )
		{
			// --------------------------------------------------------------------------
			if ( text == null )
			{
				return;
			}

			// digits
			if ( ( type == 99 ) && ( spriteImages[ effects ] == null ) )
			{
				// Type 99 draws digits from the sprite strip whose index is passed in effects;
				// without that strip it falls back to font 0.
				type = 0;
			}

			if ( type == 99 )
			{
				// Digits advance by the strip's tile width; align's high nibble picks vertical
				// placement (16 centre, 32 bottom) and the low nibble horizontal (1 centre, 2
				// right). Example: "42" with 8 px digits and align 1 starts 8 px left of x.
				short w = spriteData[ effects * 10 + 4 ];
				int len = text.length();

				// y
				switch ( ( align & 0xF0 ) )
				{
				case 16:
					y -= ( spriteData[ effects * 10 + 5 ] >> 1 );
					break;

				case 32:
					y -= spriteData[ effects * 10 + 5 ];
					break;

				default:
					break;
				}

				// x
				switch ( ( align & 0x0F ) )
				{
				case 1:
					x -= ( w * len ) >> 1;
					break;

				case 2:
					x -= w * len;
					break;

				default:
					break;
				}

				for ( int i = 0; i < len; i++ )
				{
					int digit = text.charAt( i ) - 48;

					// A character without a digit frame in the strip leaves a gap of one digit
					// width.
					if ( digit >= 0 && digit < spriteData[ effects * 10 + 1 ] )
					{
						drawSprite( g, x, y, effects, digit );
					}
					x += w;
				}
			}
			else
			{
				// y
				switch ( ( align & 0xF0 ) )
				{
				case 16:
					y -= fontHeight( type ) >> 1;
					break;

				case 32:
					y -= fontHeight( type );
					break;

				default:
					break;
				}

				Font f = GameCanvas.fonts[ type ];
				g.setFont( f );

				// x
				switch ( ( align & 0x0F ) )
				{
				case 1:
					x -= f.stringWidth( text ) >> 1;
					break;

				case 2:
					x -= f.stringWidth( text );
					break;

				default:
					break;
				}

				// effect
				switch ( ( effects ) )
				{
				// Effect 1 draws the text in c over a one-pixel shadow in c2; effect 2 swaps the
				// colors; other values draw plain text in c.
				case 1:
					g.setColor( c2 );
					g.drawString( text, x + 1, y + 1, Graphics.LEFT | Graphics.TOP );
					g.setColor( c );
					g.drawString( text, x, y, Graphics.LEFT | Graphics.TOP );
					return;

				case 2:
					g.setColor( c );
					g.drawString( text, x + 1, y + 1, Graphics.LEFT | Graphics.TOP );
					g.setColor( c2 );
					g.drawString( text, x, y, Graphics.LEFT | Graphics.TOP );
					return;

				default:
					g.setColor( c );
					g.drawString( text, x, y, Graphics.LEFT | Graphics.TOP );
					break;
				}
			}

			// ------------------------------------------------------------------------
		}

		// ------------------------------------------------------------------------
		public static final void loadImages()
		{
			// ------------------------------------------------------------------------
			int init_progress = GameCanvas.loader.progress;
			// Loads the strips flagged for loading from resource "/i", which holds records of a
			// short id, a short size and the image bytes, and moves the canvas loader's progress
			// from its starting value toward 100.
			short current = -1;
			int size = 0;
			DataInputStream imagedata;

			// sprite images are stored as [short id][short size][data]
			try
			{
				imagedata = new DataInputStream( spriteImages.getClass().getResourceAsStream( "/i" ) );
			}
			catch ( Exception e )
			{
				e.printStackTrace();
				return;
			}

			// Strips with load flag 0 (sprite field 9) are released first.
			for ( int i = 0; i < spriteImages.length; i++ )
			{
				if ( spriteData[ i * 10 + 9 ] == 0 )
				{
					spriteImages[ i ] = null;
				}
			}

			for ( int i = 0; i < spriteImages.length; i++ )
			{
				short res;

				// Only strips with load flag 1, no image yet and a resource id other than -1 are
				// read.
				if ( spriteData[ i * 10 + 9 ] == 1 && spriteImages[ i ] == null && ( res = spriteData[ i * 10 + 0 ] ) != -1 )
				{
					try
					{
						Image image = null;

						// position to needed image
						while ( current < res )
						{
							// The stream is read forward only: records below the wanted id are
							// skipped, so a strip whose id lies below one already passed is not
							// found and stays null.
							current = imagedata.readShort();
							size = imagedata.readShort();

							if ( current < res )
							{
								imagedata.skip( size );
							}
						}

						if ( current == res )
						{
							byte[] data = new byte[ size ];
							imagedata.readFully( data, 0, size );

							image = Image.createImage( data, 0, size );
						}

						spriteImages[ i ] = image;

						// tile metrics
						if ( image != null )
						{
							// Tile width and height come from the image size divided by the
							// strip's columns and rows: a 64 x 32 image with 4 columns and 2 rows
							// gives 16 x 16 tiles.
							spriteData[ i * 10 + 4 ] = ( short ) ( image.getWidth() / spriteData[ i * 10 + 1 ] );
							spriteData[ i * 10 + 5 ] = ( short ) ( image.getHeight() / spriteData[ i * 10 + 2 ] );
						}
					}
					catch ( Exception e )
					{
						e.printStackTrace();
					}
				}

				// load progress
				GameCanvas.loader.progress = ( ( 100 - init_progress ) * i / spriteImages.length ) + init_progress;

				// Yields after each strip so other threads can run during loading.
				Thread.yield();
			}

			try
			{
				imagedata.close();
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}

			// ------------------------------------------------------------------------
		}

		// ------------------------------------------------------------------------
		/**
		 * draws a sprite frame; frames with bit 0x4000 set index the frame table,
		 * others hold tile column, row and transform
		 */
		public static final void drawSprite( Graphics g, int x, int y, int index, int frame )
		{
			// ------------------------------------------------------------------------
			if ( index == -1 )
			{
				return;
			}

			Image img = spriteImages[ index ];

			if ( img == null || frame == -1 )
			{
				return;
			}

			int base = index * 10;

			short sprite_anchor = spriteData[ base + 3 ];

			int w, h, x_off, y_off, mirrorStyle;
			// Frame values with bit 0x4000 set are frame-table entries in the low 14 bits, each
			// seven shorts: source x and y, width and height, x and y offsets, and transform.
			// Other values pack the column in bits 0 to 3, the row in bits 4 to 7 and the
			// drawRegion transform in bits 8 to 15. Example: 16389 is 0x4005, entry 5; 0x0213 is
			// column 3, row 1, transform 2.
			int fi = ( frame & 0x4000 ) == 0 ? -1 : frame & 0x3FFF;

			if ( fi != -1 )
			{
				int ofs = fi * 7;
				short tile_x = frameData[ ofs + 0 ];
				short tile_y = frameData[ ofs + 1 ];
				w = frameData[ ofs + 2 ];
				h = frameData[ ofs + 3 ];
				mirrorStyle = frameData[ ofs + 6 ];
				x += frameData[ ofs + 4 ];
				y += frameData[ ofs + 5 ];

				// A width of -1 means the entry gives tile coordinates and uses the strip's tile
				// size; otherwise it gives a source rectangle in pixels.
				if ( w == -1 )
				{
					// tile coordinates
					w = spriteData[ base + 4 ];
					h = spriteData[ base + 5 ];
					x_off = w * tile_x;
					y_off = h * tile_y;
				}
				else
				{
					// pixel coordinates
					x_off = tile_x;
					y_off = tile_y;
				}
			}
			else
			{
				int col = frame >> 0 & 0xF;
				int row = frame >> 4 & 0xF;
				mirrorStyle = frame >> 8 & 0xFF;

				w = spriteData[ base + 4 ];
				h = spriteData[ base + 5 ];
				x_off = w * col;
				y_off = h * row;
			}

			// Strip anchor bits shift the position: 0x01 centres and 0x08 right-aligns
			// horizontally, 0x02 centres and 0x20 bottom-aligns vertically.
			if ( sprite_anchor != 0 )
			{
				if ( ( sprite_anchor & 0x01 ) != 0 )
				{
					// horizontal center
					x -= ( w >> 1 );
				}
				else if ( ( sprite_anchor & 0x08 ) != 0 )
				{
					// right
					x -= ( w );
				}

				if ( ( sprite_anchor & 0x02 ) != 0 )
				{
					// vertical center
					y -= ( h >> 1 );
				}
				else if ( ( sprite_anchor & 0x20 ) != 0 )
				{
					// bottom
					y -= ( h );
				}
			}

			// The strip's offsets (fields 6 and 7) are added, and the sprite is dropped when its
			// box lies entirely outside the viewport.
			int cx = x + spriteData[ base + 6 ];
			int cy = y + spriteData[ base + 7 ];
			int cr = cx + w;
			int cb = cy + h;

			// early out test
			if ( cx > clipRight || cy > clipBottom || cr < clipX || cb < clipY )
			{
				return;
			}

			int px = x_off, py = y_off;
			int dx = cx, dy = cy;

			// For a partial viewport the source region is cropped to it by hand. Example: cx -5,
			// clipX 0 and width 16 give width 11, the source x moved 5 px right and destination x
			// 0.
			if ( !clipFullScreen )
			{
				if ( cx < clipX )
				{
					w += cx - clipX;
					px -= cx - clipX;
					dx = clipX;
				}
				if ( cr > clipRight )
				{
					w -= cr - clipRight;
				}

				if ( cy < clipY )
				{
					h += cy - clipY;
					py -= cy - clipY;
					dy = clipY;
				}
				if ( cb > clipBottom )
				{
					h -= cb - clipBottom;
				}

				// skip if clipped out
				if ( w < 0 || h < 0 )
				{
					return;
				}
			}

			// if target not inside clip area -> reapply clip
			if ( clipActive && !( isInsideClip( dx, dy, w, h ) ) )
			{
				// A sprite reaching outside a directly set clip area gets the viewport clip back
				// before drawing.
				applyClip( g );
			}

			// Cropping is done in untransformed source space; drawRegion applies the transform
			// afterwards.
			g.drawRegion( img, px, py, w, h, mirrorStyle, dx, dy, Graphics.LEFT | Graphics.TOP );
			// ------------------------------------------------------------------------
		}

		// ------------------------------------------------------------------------
		public static final void startPath( int[] particle, int path_id )
		{
			// ------------------------------------------------------------------------
			if ( path_id != -1 )
			{
				// Particle slots: 3 path id, 4 position in the path row, 5 sprite, 6 current
				// frame. Path rows hold a sprite override, a follow-up path and then frames from
				// index 2.
				short[] path = pathData[ path_id ];
				particle[ 6 ] = path[ 2 ];

				short next = path[ 1 ];
				short override = path[ 0 ];

				// A follow-up of -2 marks a choice row: the entries from index 2 on are path ids,
				// and one of them is started at random instead.
				if  ( next == -2 )
				{
					// continue with a random path from the list
					startPath( particle, path[ randomRange( 2, path.length - 1 ) ] );

					return;
				}

				if  ( override != -1 )
				{
					particle[ 5 ] = override;
				}

				// always set path id, frame
				particle[ 3 ] = path_id;
				// Position 2 is the first frame, already copied into slot 6.
				particle[ 4 ] = 2;
				return;
			}

			// no path
			particle[ 3 ] = path_id;

			// ------------------------------------------------------------------------
		}

		// ------------------------------------------------------------------------
		/**
		 * advances particle frame, continues path if possible
		 * 
		 * @param particle
		 */
		public static final void advancePath( int[] particle )
		{
			// ------------------------------------------------------------------------
			int path = particle[ 3 ];

			if ( path != -1 )
			{
				short[] frames = pathData[ path ];

				// Past the last frame the follow-up path in entry 1 starts, so paths chain; a
				// follow-up of -1 sets the path id to -1 and the last frame stays.
				int index_frame = ( particle[ 4 ] + 1 );

				if ( index_frame >= frames.length )
				{
					// path done, continue with follow-up path
					startPath( particle, frames[ 1 ] );

					return;
				}

				particle[ 6 ] = frames[ index_frame ];
				particle[ 4 ] = index_frame;
			}

			// ------------------------------------------------------------------------
		}


		public static final void loadResources()
		{
			// ------------------------------------------------------------------------
			DataInputStream is = null;

			try
			{
				is = new DataInputStream( midlet.getClass().getResourceAsStream( "/gt" ) );

				int i = 0;
				int j = 0;

				int offset = 0;

				// sprite table
				short sprite_count = is.readShort();
				// Resource "/gt" holds three tables in order: sprite strips, frames and paths; any
				// read error ends loading silently with whatever was read.
				spriteImages = new Image[ sprite_count ];
				spriteData = new short[ sprite_count * 10 ];

				for ( ; i < sprite_count; i++ )
				{
					offset = i * 10;
					spriteData[ offset + 0 ] = ( is.readShort() );
					// A strip with id -1 has no image and no further fields in the stream.
					if  ( spriteData[ offset + 0 ] == -1 )
					{
						continue;
					}

					// Columns, rows and anchor bits as unsigned bytes, then the two draw offsets
					// and one more byte into field 8; fields 4 and 5 are filled later by
					// loadImages.
					spriteData[ offset + 1 ] = ( short ) is.readUnsignedByte();
					spriteData[ offset + 2 ] = ( short ) is.readUnsignedByte();
					spriteData[ offset + 3 ] = ( short ) is.readUnsignedByte();
					spriteData[ offset + 6 ] = ( is.readShort() );
					spriteData[ offset + 7 ] = ( is.readShort() );
					spriteData[ offset + 8 ] = ( short ) is.readUnsignedByte();
				}

				// frame table
				short frame_count = is.readShort();
				// Seven shorts per frame: source x and y from unsigned bytes, width and height,
				// offsets, and transform.
				frameData = new short[ frame_count *  7 ];

				for ( i = 0; i < frame_count; i++ )
				{
					offset = i *  7;
					frameData[ offset + 0 ] = ( short ) is.readUnsignedByte();
					frameData[ offset + 1 ] = ( short ) is.readUnsignedByte();
					frameData[ offset + 2 ] = ( is.readShort() );
					frameData[ offset + 3 ] = ( is.readShort() );

					frameData[ offset + 4 ] = is.readShort();
					frameData[ offset + 5 ] = is.readShort();
					frameData[ offset + 6 ] = ( short ) is.readUnsignedByte();
				}

				// path table
				short path_count = is.readShort();

				// Path ids start at 1; row 0 is a fixed two-entry row.
				pathData = new short[ path_count + 1 ][];

				pathData[ 0 ] = new short[]{ -1, -1 };

				for ( i = 1; i <= path_count; i++ )
				{
					// first: sprite override, -1 = no change
					// second: follow-up path
					// rest: frames
					short override = is.readShort();
					short next = is.readShort();
					int count = is.readUnsignedByte();

					// Each path row is the override, the follow-up and count frames.
					pathData[ i ] = new short[ count + 2 ];

					short[] path = pathData[ i ];
					path[ 0 ] = override;
					path[ 1 ] = next;

					for ( j = 0; j < count; j++ )
					{
						path[ j + 2 ] = is.readShort();
					}
				}
			}
			catch ( Exception e )
			{
			}
			finally
			{
				try
				{
					is.close();
				}
				catch ( Exception e )
				{
				}
			}

			// ------------------------------------------------------------------------
		}

		// ------------------------------------------------------------------------
		public static Image[] spriteImages = null;

		// ------------------------------------------------------------------------
		public static short spriteData[] = null;

		// ------------------------------------------------------------------------
		public static short frameData[] = null;

		// ------------------------------------------------------------------------
		public static short pathData[][] = null;

		// transitions
		// ------------------------------------------------------------------------
		public static int transitionTarget = -1;

		/**
		 * Timer and duration count down in steps of 100 per drawn frame; from and to are position
		 * types 0 to 2; steps is the wait after arrival before the queued command runs.
		 */
		public static int transitionTimer = 0, 
					transitionDuration = 0, 
					transitionFrom = 0, 
					transitionTo = 0, 
					transitionSteps = 0;

		/**
		 * True while the curtains are drawn; reaching type 0 turns it off.
		 */
		public static boolean transitionActive = false;


		public static final void startTransition( int type, int id, boolean pause )
		{
			// --------------------------------------------------------------------------
			if ( transitionTimer > 0 && pause == true )
			{
				// An animated request while one is still running is ignored.
				return;
			}

			transitionTarget = id;
			// The previous target becomes the starting position.
			transitionFrom = transitionTo;
			transitionTo = type;

			if ( ( pause == true ) && ( transitionFrom != type ) )
			{
				// Animated move: 3000 time units at 100 per frame give 30 frames, followed by 22
				// waiting frames (twice the rows of transitionPatternA) before the target command.
				transitionSteps = transitionPatternA.length * 2;

				transitionActive = true;
				transitionTimer = 3000;
				transitionDuration = 3000;
				return;
			}

			// show target position immediately
			transitionFrom = type;
			// Immediate move: the curtain sits at the target at once and stays shown for types 1
			// and 2.
			transitionActive = type != 0;
			transitionTimer = 0;
			// --------------------------------------------------------------------------
		}

		/**
		 * Rows of frame-table references for strip 5 chosen while waiting at a position; C and D
		 * are chosen while the floor leaves. Entry k of a row is the frame of the k-th curtain
		 * column counted from the inner edge outward.
		 */
		public static short[][] transitionPatternA = 
		{
			{ 16384, 16387, 16385, 16387, 16384 }, 
			{ 16384, 16387, 16385, 16387, 16384 }, 
			{ 16384, 16387, 16385, 16387, 16384 }, 
			{ 16384, 16387, 16385, 16387, 16384 }, 
			{ 16384, 16387, 16385, 16387, 16384 }, 
			{ 16384, 16387, 16387, 16385, 16384 }, 
			{ 16384, 16387, 16386, 16385, 16384 }, 
			{ 16387, 16385, 16387, 16385, 16384 }, 
			{ 16386, 16385, 16384, 16387, 16385, 16384 }, 
			{ 16387, 16386, 16385, 16384, 16387, 16384 }, 
			{ 16384, 16387, 16385, 16384, 16384 } };

		public static short[][] transitionPatternB = 
		{
			{ 16384, 16385, 16387, 16385, 16384 }, 
			{ 16384, 16385, 16387, 16385, 16384 }, 
			{ 16384, 16385, 16387, 16385, 16384 }, 
			{ 16384, 16385, 16387, 16385, 16384 }, 
			{ 16384, 16385, 16387, 16385, 16384 }, 
			{ 16384, 16385, 16385, 16387, 16384 }, 
			{ 16384, 16385, 16386, 16387, 16384 }, 
			{ 16385, 16387, 16385, 16387, 16384 }, 
			{ 16386, 16387, 16384, 16385, 16387, 16384 }, 
			{ 16385, 16386, 16387, 16384, 16385, 16384 }, 
			{ 16384, 16385, 16387, 16384, 16384 } };

		public static short[][] transitionPatternC = 
		{
			{ 16385, 16387, 16385, 16387, 16384 }, 
			{ 16386, 16387, 16385, 16387, 16384 }, 
			{ 16386, 16386, 16385, 16387, 16384 }, 
			{ 16386, 16386, 16386, 16387, 16384 }, 
			{ 16386, 16386, 16386, 16386, 16384 }, 
			{ 16386, 16386, 16386, 16386, 16386, 16384 }, 
			{ 16386, 16386, 16386, 16386, 16386, 16386, 16384 }, 
		};

		public static short[][] transitionPatternD = 
		{
			{ 16387, 16385, 16387, 16385, 16384 }, 
			{ 16386, 16385, 16387, 16385, 16384 }, 
			{ 16386, 16386, 16387, 16385, 16384 }, 
			{ 16386, 16386, 16386, 16385, 16384 }, 
			{ 16386, 16386, 16386, 16386, 16384 }, 
			{ 16386, 16386, 16386, 16386, 16386, 16384 }, 
			{ 16386, 16386, 16386, 16386, 16386, 16386, 16384 }, 
		};


		public static final void drawTransition( Graphics g )
		{
			// ------------------------------------------------------------------------
			if( transitionActive )
			{
				// edge is the width of frame-table entry 0; step is strip 5's tile height,
				// floor_step strip 4's tile width and floor_h strip 4's tile height.
				short edge = frameData[ 2 ];
				short step = spriteData[ 55 ];
				short floor_step = spriteData[ 44 ];
				short floor_h = spriteData[ 45 ];

				short from_h = 0;
				int from_x = 0;
				short to_h = 0;
				int to_x = 0;

				short[] pfg = null;
				short[] pbg = null;

				// Curtain targets: type 0 fully open, type 1 a centred gap 10 px narrower than a
				// strip-3 tile, type 2 closed at the middle; types 1 and 2 bring a strip-4 floor
				// row from above the screen down to its top edge.
				switch ( transitionTo )
				{
				case 0:
					to_h = 0;
					to_x = 0;
					break;

				case 1:
					to_h = spriteData[ 45 ];
					to_x = ( GameCanvas.screenWidth - spriteData[ 34 ] >> 1 ) + 5;
					break;

				case 2:
					to_h = spriteData[ 45 ];
					to_x = GameCanvas.screenWidth >> 1;
					break;

				default:
					break;
				}

				int left_x;
				int right_x;
				int floor_y;

				if ( transitionTimer > 0 )
				{
					switch ( transitionFrom )
					{
					case 0:
						from_h = 0;
						from_x = 0;
						break;

					case 1:
						from_h = spriteData[ 45 ];
						from_x = ( GameCanvas.screenWidth - spriteData[ 34 ] >> 1 ) + 5;
						break;

					case 2:
						from_h = spriteData[ 45 ];
						from_x = GameCanvas.screenWidth >> 1;
						break;

					default:
						break;
					}

					// interpolate position
					int trans_x = ( from_x - to_x ) * transitionTimer / transitionDuration + to_x;
					// Position interpolates linearly from start to target as the timer runs down:
					// on a 176 px screen, from type 0 to type 2 with timer 1500 of 3000, x is (0 -
					// 88) * 1500 / 3000 + 88 = 44.
					left_x = trans_x - edge;
					right_x = GameCanvas.screenWidth - trans_x;

					// When the floor appears (from_h below to_h) it moves during the first three
					// quarters of the time and then stays; otherwise it stays for the first
					// quarter and moves during the rest, while patterns C and D advance one row
					// every two frames.
					if ( from_h < to_h )
					{
						if( transitionTimer > transitionDuration / 4 )
						{
							floor_y = ( from_h - to_h ) * ( transitionTimer - transitionDuration / 4 ) * 4 / 3 / transitionDuration + to_h - floor_h;
						}
						else
						{
							floor_y = to_h - floor_h;
						}
					}
					else
					{
						int phase = ( transitionDuration - transitionTimer ) / 100 / 2;

						pfg = transitionPatternC[ phase < transitionPatternC.length ? phase : transitionPatternC.length - 1 ];
						pbg = transitionPatternD[ phase < transitionPatternD.length ? phase : transitionPatternD.length - 1 ];

						if( transitionTimer > transitionDuration * 3 / 4 )
						{
							floor_y = from_h - floor_h;
						}
						else
						{
							floor_y = ( from_h - to_h ) * transitionTimer * 4 / 3 / transitionDuration + to_h - floor_h;
						}
					}

					// The timer advances only while the game is not paused; on reaching 0 the
					// curtain stays shown only for targets with a floor.
					if ( !canvas.paused && ( transitionTimer -= 100 ) <= 0 )
					{
						transitionActive = to_h > 0;
					}
				}
				else
				{
					// At rest the curtain sits at the target; the waiting count drops by one per
					// unpaused frame and issues the queued command once when it runs out.
					floor_y = to_h - floor_h;
					left_x = to_x - edge;
					right_x = GameCanvas.screenWidth - to_x;

					// pause before the pending command
					if ( transitionSteps > 0 && !canvas.paused && --transitionSteps <= 0 )
					{
						transitionSteps = 0;

						if ( transitionTarget != -1 )
						{
							handleCommand( transitionTarget, 0 );
						}
					}

					// Pattern rows are chosen by half the remaining wait, counting down to row 0.
					int loop = transitionSteps >> 1;
					if ( loop < 0 )
					{
						loop = 0;
					}

					pfg = transitionPatternA[ loop < transitionPatternA.length ? loop : transitionPatternA.length - 1 ];
					pbg = transitionPatternB[ loop < transitionPatternB.length ? loop : transitionPatternB.length - 1 ];
				}

				// Left columns are laid from the curtain edge leftwards, subtracting each column's
				// frame width before drawing, until the left side passes the screen edge; right
				// columns start at the mirrored edge and grow rightwards, one per left column.
				int fg1 = left_x + frameData[ 2 ];
				int fg2 = right_x;
				int loop = 0;

				do
				{
					// Past the end of a row its last entry repeats; without a pattern, entry 0 is
					// used.
					short src = pfg == null ? ( short ) 16384 : pfg[ loop < pfg.length ? loop : pfg.length - 1 ];
					short dst = pbg == null ? ( short ) 16384 : pbg[ loop < pbg.length ? loop : pbg.length - 1 ];

					int py = 0;

					fg1 -= frameData[ ( ( src & 0x4000 ) == 0 ? -1 : src & 0x3FFF ) * 7 + 2 ];

					// render for full screen height
					do
					{
						// Each column repeats every strip-5 tile height down the screen.
						drawSprite( g, fg1, py, 5, src );
						drawSprite( g, fg2, py, 5, dst );
					}
					while ( ( py += step ) < GameCanvas.screenHeight );

					fg2 += frameData[ ( ( dst & 0x4000 ) == 0 ? -1 : dst & 0x3FFF ) * 7 + 2 ];

					loop++;
				}
				while ( fg1 + edge > 0 );

				// The floor row of strip 4 tiles is drawn over the full width at floor_y.
				for ( int px = 0; px < GameCanvas.screenWidth; px += floor_step )
				{
					drawSprite( g, px, floor_y, 4, 0 );
				}
			}

			// ------------------------------------------------------------------------
		}

		// ------------------------------------------------------------------------
		public static final void drawFrame( Graphics g, int x, int y, int w, int h, boolean buffer, boolean controls )
			// ------------------------------------------------------------------------
		{
			// Strip 13 supplies background tiles and edges and strip 14 two of the corners; fields
			// 134, 135, 144 and 145 are their tile widths and heights.
			short step = spriteData[ 134 ], 
			step_y = spriteData[ 135 ], 
			corner_w = spriteData[ 144 ], 
			corner_h = spriteData[ 145 ];

			int half_x = step >> 1;
			int half_y = step_y >> 1;
			int half_corner_w = corner_w >> 1;
			int half_corner_h = corner_h >> 1;

			// shift half a tile
			int x_start = x - half_x;
			// The tiled area starts half a tile before the rectangle and is one tile larger.
			// Example: x 20, w 100 and a 16 px tile give tiles at 12, 28 and so on to 108, plus a
			// final one at 112.
			int y_start = y - half_y;
			int frame_w = w + step;
			int frame_h = h + step_y;
			int x_end = x_start + frame_w - step;
			int y_end = y_start + frame_h - step_y;

			// background tiles
			if ( buffer == true )
			{
				// A last tile at x_end and a final row at y_end close the area whatever the
				// remainder.
				for ( int ty = y_start; ty < y_end; ty += step_y )
				{
					for ( int tx = x_start; tx < x_end; tx += step )
					{
						drawSprite( g, tx, ty, 13, 8 );
					}

					// final right tile
					drawSprite( g, x_end, ty, 13, 8 );
				}

				// bottom row
				for ( int tx = x_start; tx < x_end; tx += step )
				{
					drawSprite( g, tx, y_end, 13, 8 );
				}

				drawSprite( g, x_end, y_end, 13, 8 );
			}

			// border
			int left = x_start - half_x - 3;
			// The border runs 3 px plus half a tile outside the tiled area.
			int top = y_start - half_y - 3;
			int right = x_start + frame_w - half_x + 3;
			int bottom = y_start + frame_h - half_y + 3;

			// corners
			drawSprite( g, left, top, 14, 16392 );
			// Corners use frame-table entries (values with bit 0x4000) from strips 13 and 14;
			// edges use strip 13 column 4 for top and bottom and column 6 for the sides.
			drawSprite( g, right, top, 13, 16389 );
			drawSprite( g, left, bottom, 13, 16391 );
			drawSprite( g, right, bottom, 14, 16394 );

			// top edge
			int start = x_start + half_x - 3;
			int end = right - step;
			drawSprite( g, end, top, 13, 4 );
			// The far-end tile of each edge is placed first, then tiles repeat from the start up
			// to it.
			for ( int i = start + half_corner_w; i < end; i += step )
			{
				drawSprite( g, i, top, 13, 4 );
			}

			// bottom edge
			start = x_start + half_x - 3;
			end = right - step - half_corner_w;
			drawSprite( g, end, bottom, 13, 4 );
			for ( int i = start; i < end; i += step )
			{
				drawSprite( g, i, bottom, 13, 4 );
			}

			// left edge
			start = y_start + half_y - 3;
			end = bottom - step_y;
			drawSprite( g, left, end, 13, 6 );
			for ( int i = start + half_corner_h; i < end; i += step_y )
			{
				drawSprite( g, left, i, 13, 6 );
			}

			// right edge
			start = y_start + half_y - 3;
			end = bottom - step_y - half_corner_h;
			drawSprite( g, right, end, 13, 6 );
			for ( int i = start; i < end; i += step_y )
			{
				drawSprite( g, right, i, 13, 6 );
			}

			if ( controls == true )
			{
				short usp = spriteData[ 95 ];

				boolean arrowdown = false, 
				arrowup = false;

				// arrow up & down
				if ( countActive( currentMenu ) > 0 )
				{
					if ( selectedIndex > firstSelectable )
					{
						arrowup = true;
					}

					if ( selectedIndex < lastSelectable )
					{
						arrowdown = true;
					}
				}
				else
				{
					if ( scrollOffset > -( contentHeight - textHeight ) )
					{
						arrowdown = true;
					}

					if ( scrollOffset < 0 )
					{
						arrowup = true;
					}
				}

				// Scroll arrows from strip 9 sit on the left border around the frame's vertical
				// middle, following the same rules as drawSoftkeys.
				int last_y = ( frame_h >> 1 ) + y_start;

				if ( arrowup )
				{
					drawSprite( g, left, last_y - usp - 1, 9, GameCanvas.isKeyDown( 55 ) ? 2 : 0 );
				}

				if ( arrowdown )
				{
					drawSprite( g, left, last_y + 1, 9, GameCanvas.isKeyDown( 56 ) ? 3 : 1 );
				}
			}

		}

		// ------------------------------------------------------------------------
		public static final void draw_lines( Graphics g, int lx1, int ly1, int lx2, int ly2, int c, int c2 )
		{
			// Steps from the first point to the second over the larger of the two spans, adding
			// each span to its counter per step and moving one pixel on an axis when its counter
			// passes that larger span; at each point it calls drawLine from that point to (c, c2),
			// then once more from the end point.
			int x1 = lx1;
			int x2 = lx2;

			int y1 = ly1;

			int y2 = ly2;

			int ix = x2 - x1;
			int iy = y2 - y1;

			int dx = 0;

			if ( ix < 0 )
			{
				dx = -1;
				ix =- ix;
			}
			else if ( ix > 0 )
			{
				dx = 1;
			}

			int dy = 0;

			if ( iy < 0 )
			{
				dy = -1;
				iy =- iy;
			}
			else if ( iy > 0 )
			{
				dy = 1;
			}

			int max = ( ix > iy ) ? ix : iy;

			int x = x1;
			int y = y1;
			int count_x = ix;

			int count_y = iy;

			for ( int i = 0; i < max; i++ )
			{
				g.drawLine( x, y, c, c2 );

				count_x += ix;
				count_y += iy;

				if ( count_x > max )
				{
					count_x -= max;
					x += dx;
				}
				if ( count_y > max )
				{
					count_y -= max;
					y += dy;
				}
			}
			g.drawLine( x2, y2, c, c2 );
		}

		// ------------------------------------------------------------------------
		public static final void drawCursor( Graphics g, int mode, int type )
			// ------------------------------------------------------------------------
		{
			short width = spriteData[ type * 10 + 4 ], 

			height = spriteData[ type * 10 + 5 ];

			int x = GameCanvas.screenWidth >> 1, 
			y = GameCanvas.screenHeight >> 1;

			// centered rect
			int x_ofs = x - ( width >> 1 ), 
			y_ofs = y - ( height >> 1 ), 
			i;

			// Mode 0 hatches white diagonals 2 px apart; 1 fills the viewport white; 2 fills it
			// black with a white box of the strip's tile size at the centre; 3 draws the sprite
			// centred on black and hatches only the box around it; other modes draw the sprite
			// centred on black.
			switch ( mode )
			{
			case 0:
				// diagonal lines
				g.setColor( 0xFFFFFF );

				// Lines from the top edge to the left edge cover the upper-left triangle; the
				// second loop runs lines from the right edge leftwards at the same angle to cover
				// the rest.
				for ( i = 0; i < GameCanvas.screenWidth; i += 2 )
				{
					g.drawLine( i, 0, 0, i );
				}

				for ( i = GameCanvas.screenWidth & 1; i < GameCanvas.screenHeight; i += 2 )
				{
					g.drawLine( GameCanvas.screenWidth, i, 0, GameCanvas.screenWidth + i );
				}
				break;

			case 1:
				g.setColor( 0xFFFFFF );

				g.fillRect( clipX, clipY, clipWidth, clipHeight );

				return;

			case 2:
				g.setColor( 0x000000 );
				g.fillRect( clipX, clipY, clipWidth, clipHeight );
				g.setColor( 0xFFFFFF );

				g.fillRect( x_ofs, y_ofs, width, height );
				return;

			case 3:
				// clear space
				g.setColor( 0x000000 );
				g.fillRect( clipX, clipY, clipWidth, clipHeight );

				// draw object at center
				drawSprite( g, x, y, type, 0 );

				// lines clipped to the object rect
				g.setColor( 0xFFFFFF );
				// The clip is narrowed to the sprite's box so the hatch falls only on it; later
				// sprites reaching outside that box restore the viewport clip.
				setClipArea( g, x_ofs, y_ofs, width, height );

				for ( i = 0; i < GameCanvas.screenWidth; i += 2 )
				{
					g.drawLine( i, 0, 0, i );
				}

				for ( i = GameCanvas.screenWidth & 1; i < GameCanvas.screenHeight; i += 2 )
				{
					g.drawLine( GameCanvas.screenWidth, i, 0, GameCanvas.screenWidth + i );
				}
				break;

			default:
				g.setColor( 0x000000 );

				// solid backdrop
				g.fillRect( clipX, clipY, clipWidth, clipHeight );

				drawSprite( g, x, y, type, 0 );

				break;
			}

		}

		// ------------------------------------------------------------------------
		public static final void drawIcon( Graphics g, int y, int icon )
			// ------------------------------------------------------------------------
		{
			// icon packs a frame in the thousands and a position in the remainder, where 500 is
			// the screen centre; the distance from centre grows with the square of the offset.
			// Example on a 176 px screen: 2700 gives frame 2 and offset 200, so x = 88 + 40000 *
			// 88 / 200000 = 105, drawn with strip 11 frame 1.
			int frame = icon / 1000;
			int offset = ( icon % 1000 );

			offset -= 500;

			int sign = ( offset < 0 ? -1 : 1 );

			int x = ( GameCanvas.screenWidth >> 1 ) + sign * ( ( ( offset * offset ) * ( GameCanvas.screenWidth >> 1 ) ) / 200000 );

			if ( frame > 0 )
			{
				drawSprite( g, x, y, 11, 3 - frame );
			}
			else
			{
				// Frame 0 uses strip 12's first frame instead.
				drawSprite( g, x, y, 12, 0 );
			}

		}

		public static final int[] newItem8( int id, int uplink, int sprite, int descriptor )
		{
			return newItem( 8, id, uplink, sprite, descriptor );
		}


		/**
		 * Arrays need at least eight slots. Slots 3 and 4 start at -1 and 6 at 0, the path id,
		 * position and frame that startPath and advancePath use; slot 5 holds the descriptor,
		 * which startPath overwrites with a path's sprite override.
		 */
		public static final int[] newItem( int len, int id, int uplink, int sprite, int descriptor )
		{
			int[] item = new int[ len ];

			item[ 0 ] = id;
			item[ 1 ] = uplink;
			item[ 2 ] = sprite;
			item[ 3 ] = -1;
			item[ 4 ] = -1;
			item[ 5 ] = descriptor;

			item[ 6 ] = 0;
			item[ 7 ] = 0;

			return item;
		}

		// ------------------------------------------------------------------------
		public static final void loadSaveValues()
		{
			// ------------------------------------------------------------------------
			saveValues = new int[8];

			// Index 0 defaults to -1 when no save exists.
			saveValues[0] = -1;

			if( saveExists(2) )
			{
				DataInputStream is = null;
				try
				{
					byte[] b = loadSave(2);

					ByteArrayInputStream bs = new ByteArrayInputStream( b );
					is = new DataInputStream( bs );

					// Values are big-endian ints in order; a short record leaves the rest as read
					// so far.
					for( int i = 0; i < saveValues.length; i++ )
					{
						saveValues[i] = is.readInt();
					}
				}
				catch ( Exception e )
				{
				}
				finally
				{
					try
					{
						is.close();
					}
					catch ( Exception e )
					{

					}
				}
			}

			// Index 1 is set to 60 after every load, whatever was stored, so prepareMenu sees bits
			// 2 to 5 set.
			saveValues[ 1 ] = 60;
			// ------------------------------------------------------------------------
		}

		// ------------------------------------------------------------------------
		public static final void writeSaveValues()
		{
			// ------------------------------------------------------------------------
			DataOutputStream os = null;

			try
			{
				ByteArrayOutputStream bs = new ByteArrayOutputStream();
				os = new DataOutputStream( bs );

				// Eight values give a 32-byte record in store 2.
				for( int i = 0; i < saveValues.length; i++ )
				{
					os.writeInt( saveValues[i] );
				}

				writeSave( 2, bs.toByteArray() );
			}
			catch ( Exception e )
			{
			}
			finally
			{
				try
				{
					os.close();
				}
				catch ( Exception e )
				{
				}
			}
			// ------------------------------------------------------------------------
		}


		// ------------------------------------------------------------------------
		public HG()
		// ------------------------------------------------------------------------
		{
			// midlet is assigned before anything else because openResource and the language
			// loaders resolve resources through it.
			midlet = this;

			// canvas is static, so a second construction keeps the existing canvas and loads
			// nothing again.
			if ( canvas == null )
			{
				canvas = new GameCanvas( this );
				// Colors and fonts are installed before the canvas thread starts, since drawing
				// reads both arrays.
				GameCanvas.colors = readIntTable();
				GameCanvas.fonts = loadFonts();

				// add onto display
				Display.getDisplay( this ).setCurrent( canvas );

				// start GameCanvas thread
				canvas.thread = new Thread( canvas );
				// The canvas runs on its own thread from here on, sharing the static state with
				// the application thread.
				canvas.thread.start();

				// load settings data
				loadSettings();

				// The menu starts hidden, and a LoaderThread is created with parameter 1.
				pauseMenu();

				// start loader thread
				new LoaderThread( canvas, 1, -1 );
			}
		}

		// ------------------------------------------------------------------------
		public final void destroyApp( boolean unconditional )
		{
			// Ends the MIDlet without further cleanup here.
			notifyDestroyed();
		}


		public final void pauseApp ()
		{
			if( canvas != null)
			{
				// Pauses the game when the platform suspends the MIDlet.
				canvas.pauseGame();
			}
		}


		public final void startApp ()
		{
		}


		public final void commandAction( Command command, Displayable disp )
		{
		}

}
