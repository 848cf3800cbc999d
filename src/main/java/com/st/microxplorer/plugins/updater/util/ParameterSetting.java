package com.st.microxplorer.plugins.updater.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

/**
 * Manage the parameter ini file.
 *
 */
public class ParameterSetting
{
	/** Used for basic logging */
	final static Logger log = Logger.getLogger (ParameterSetting.class.getName ());

	// -------------------------------------------------------------------------------------------
	// Local CONSTANTS
	// -------------------------------------------------------------------------------------------

	/** ID of the section collection containing section used when saving file */
	private final static int filledSectionsCte = 0;
	/** ID of the section collection containing session section */
	private final static int sessionSectionsCte = 1;

	// ---------------------------------------------------
	// Local variables
	// ---------------------------------------------------

	/** Hash table containing filled sections */
	private Hashtable filledSections = new Hashtable ();
	/** Hash table containing session sections */
	private Hashtable sessionSections = new Hashtable ();

	/** Binary file object containing parameters ini file */
	private File parameterFile = null;

	/** Name of the parameter file with path */
	private String parameterFileName = null;

	/** flag to signal modification on filledSections sections */
	private boolean modification = false;
	/** flag to test if parameter file indicated exists */
	private boolean fileExist = false;

	// -------------------------------------------------------------------------------------------
	// PUBLIC FUNCTIONS
	// -------------------------------------------------------------------------------------------

	/**
	 * Load the given ini file.
	 * If parameter file name is null, the method does nothing.
	 * If the directory used to store the ini file does not exist, this function creates it.
	 * If the ini file name indicates in parameter does not exist, this function does nothing.
	 * 
	 * @param fileName file with path name containing parameter of the options values
	 * 
	 * @exception Exception on parsing error
	 */
	public void load (String fileName) throws Exception
	{
		// Only the file-backed sections are reset; session sections survive loading another file.
		parameterFileName = null;

		modification = false;
		fileExist = false;
		filledSections.clear ();

		// Test if fileName parameter passed is null
		if (fileName == null)
			return;

		// Make sure that directory exist before loading the setting file
		String pathName = new File (fileName).getAbsoluteFile ().getParent ();

		// parameterFile refers to the parent folder only until it is reassigned to the file itself
		// below.
		parameterFile = new File (pathName);
		if (parameterFile.exists () == false)
		{
			// Create directory
			parameterFile.mkdirs ();
		}

		parameterFileName = fileName;

		parameterFile = new File (fileName);
		if (parameterFile.exists () == false)
			return;

		// Only an existing file is parsed; otherwise reload would throw, and the settings start
		// empty.
		fileExist = true;
		reload ();
	}

	/**
	 * Reload Parameters from the open file
	 * 
	 * @throws Exception on parsing error
	 */
	public void reload () throws Exception
	{
		String line = null;

		String sectionName = null;

		Hashtable section = null;

		long dateStart = new java.util.Date ().getTime ();

		// Check that the parameter file exists
		if (!fileExist || parameterFile.exists () == false)
			throw new Exception ("File does not exist");

		// The file replaces what was read before
		filledSections.clear ();

		try (FileInputStream fis = new FileInputStream (parameterFile);
		        InputStreamReader isr = new InputStreamReader (fis, StandardCharsets.UTF_8);
		        BufferedReader fileData = new BufferedReader (isr))
		{
			while ((line = fileData.readLine ()) != null)
			{
				// Remove all white space at the beginning and the end of the file line
				line = line.trim ();

				// A blank or ";" comment line before the first section is rejected too, since only
				// a "[...]" header may start the file.
				if (sectionName == null)
				{
					// No current section in parsing, the line must be the name of the section
					if (!line.startsWith ("[") || !line.endsWith ("]"))
					{
						// Error no data without sections
						fileData.close ();
						// When parsing fails, filledSections keeps the sections parsed so far.
						throw new Exception ("Invalid format: data found outside section");
					}

					// Get section name
					sectionName = line.substring (1, line.length () - 1).trim ();

					// Adding section
					addSection (sectionName, filledSectionsCte);

					// Select current reading section
					section = getSection (sectionName, filledSectionsCte);
				}
				else if (line.startsWith ("["))
				{
					if (!line.endsWith ("]"))
					{
						// Error no data without sections
						fileData.close ();
						throw new Exception ("Invalid format: no ending ] for section name");
					}

					// Get section name
					sectionName = line.substring (1, line.length () - 1).trim ();

					// Add section
					addSection (sectionName, filledSectionsCte);

					// Select current section
					section = getSection (sectionName, filledSectionsCte);
				}
				else
				{
					// Add line to current section
					addLineToSection (line, section);
				}
			}
		}

		long dateStop = new java.util.Date ().getTime ();
		log.debug ("Reload parameters ini : " + (dateStop - dateStart) + " ms.");
	}

	/**
	 * Get the status of the file existing in fyle system
	 * 
	 * @return true if flag is raised
	 */
	public boolean isFileExist ()
	{
		return fileExist;
	}

	/**
	 * Save the current parameters in the opened file
	 * 
	 * @return true if saving successful
	 */
	public boolean save ()
	{
		boolean retStatus = true;

		String line;

		File file;
		File baseDir;
		String keyName;

		// Filled section type
		Hashtable section;

		// With no pending change this returns true without touching the disk, even if the file was
		// never written.
		if (!modification)
			return true;

		if (parameterFileName == null)
			return false;

		file = new File (parameterFileName);

		// The old file is removed before writing, so the file is always rewritten from scratch. If
		// the write then fails, no file is left.
		if (file.exists ())
			retStatus = file.delete ();
		else
		{
			// Create file directory if not exist
			baseDir = file.getParentFile ();
			// getParentFile is null for a bare file name, which is then written in the current
			// directory.
			if (baseDir != null && !baseDir.exists ())
			{
				retStatus = baseDir.mkdirs ();
			}
		}

		if (retStatus)
		{
			try (FileOutputStream fos = new FileOutputStream (file);
			        OutputStreamWriter osw = new OutputStreamWriter (fos, StandardCharsets.UTF_8);
			        BufferedWriter fileData = new BufferedWriter (osw))
			{
				// Write all sections
				Enumeration sectionList = filledSections.keys ();
				// The loops end on NoSuchElementException instead of hasMoreElements. Sections and
				// keys come out in Hashtable order, not file order, and comment lines read at load
				// are not kept.
				while (true)
				{
					try
					{
						keyName = (String) sectionList.nextElement ();
						if (keyName != null)
						{
							// Write section name
							line = "[" + keyName + "]\r\n";
							fileData.write (line);

							section = getSection (keyName, filledSectionsCte);

							// Write key item
							Enumeration keyList = section.keys ();
							while (true)
							{
								try
								{
									keyName = (String) keyList.nextElement ();
									if (keyName != null)
									{
										// write key
										line = keyName + "=" + section.get (keyName) + "\r\n";
										fileData.write (line);
									}
								}
								catch (NoSuchElementException exception)
								{
									// No more key
									break;
								}
							}
							fileData.write ("\r\n");
						}
					}
					catch (NoSuchElementException exception)
					{
						// No more section, end of writing
						break;
					}
				}
				fileData.flush ();
				fileData.close ();

				// modification is cleared only after a complete write, so a failed save can be
				// retried.
				modification = false;
				fileExist = true;

			}
			catch (NoSuchElementException exception)
			{
				log.error ("Unexpected end of section: " + exception.getMessage ());
				retStatus = false;
			}
			catch (UnsupportedEncodingException excetion)
			{
				log.error ("Unexpected end of section: " + excetion.getMessage ());
				retStatus = false;
			}
			catch (IOException exception)
			{
				log.error ("IOerror : " + exception.getMessage ());
				retStatus = false;
			}
			catch (Exception exception)
			{
				log.error ("Unexpected exception: " + exception.getMessage ());
				retStatus = false;
			}
		}
		return retStatus;
	}

	/**
	 * Load and return a parameters field value
	 * 
	 * @param sectionName name of the section to seek
	 * @param key name of the key to retrieve file value
	 * @return value associated to the key or "" if section not found or
	 *         key not found
	 */
	public String getProperty (String sectionName, String key)
	{
		String retValue = "";

		Hashtable section = getSection (sectionName, filledSectionsCte);
		if (section != null && section.containsKey (key))
			retValue = (String) section.get (key);

		return retValue;
	}

	/**
	 * Load and return a parameters field value
	 * 
	 * @param sectionName name of the section to seek
	 * @param key name of the key to retrieve file value
	 * @return value associated to the key or "" if section not found or
	 *         key not found
	 */
	public String getSessionProperty (String sectionName, String key)
	{
		String retValue = "";

		Hashtable section = getSection (sectionName, sessionSectionsCte);
		if (section != null && section.containsKey (key))
			retValue = (String) section.get (key);

		return retValue;
	}

	/**
	 * Load and return a parameters field value
	 * 
	 * @param sectionName name of the section to seek
	 * @param key name of the key to retrieve file value
	 * @return value associated to the key or "" if section not found or
	 *         key not found
	 */
	public String getCryptedProperty (String sectionName, String key)
	{
		String retValue = "";

		FieldCrypt fieldCrypt;

		Hashtable section = getSection (sectionName, filledSectionsCte);
		if (section != null && section.containsKey (key))
		{
			retValue = (String) section.get (key);
			// An empty stored value is returned as "" without decrypting.
			if (!retValue.isEmpty ())
			{
				fieldCrypt = new FieldCrypt ();
				retValue = fieldCrypt.decrypt ((String) section.get (key));
			}
		}

		return retValue;
	}

	/**
	 * Load and return a parameters field value
	 * 
	 * @param sectionName name of section to seek
	 * @param key name of the key to retrieve file value
	 * @param defaultValue default value if fail to read parameter
	 * @return actual value of the parameter or default if not found
	 */
	public String getProperty (String sectionName, String key, String defaultValue)
	{
		String retValue = "";
		retValue = defaultValue;

		Hashtable section = getSection (sectionName, filledSectionsCte);
		if (section != null && section.containsKey (key))
		{
			retValue = (String) section.get (key);
		}

		return retValue;
	}

	/**
	 * Load and return a decrypted parameters field value
	 * 
	 * @param sectionName name of section to seek
	 * @param key name of the key to retrieve file value
	 * @param defaultValue default value if fail to read parameter
	 * @return actual value of the parameter or default if not found
	 */
	public String getCryptedProperty (String sectionName, String key, String defaultValue)
	{
		String retValue = "";
		retValue = defaultValue;

		FieldCrypt fieldCrypt;

		Hashtable section = getSection (sectionName, filledSectionsCte);
		if (section != null && section.containsKey (key))
		{
			retValue = (String) section.get (key);
			if (!retValue.isEmpty ())
			{
				fieldCrypt = new FieldCrypt ();
				retValue = fieldCrypt.decrypt ((String) section.get (key));
			}
		}

		return retValue;
	}

	/**
	 * Load and return a parameters field value
	 * 
	 * @param sectionName name of the section to seek
	 * @param key name of the key to retrieve file value
	 * @param defaultValue default value if fail to read parameter
	 * @return actual value of the parameter or default if not found
	 */
	public Integer getSessionProperty (String sectionName, String key, Integer defaultValue)
	{
		Integer retValue = defaultValue;

		String tmpValue = "";

		Hashtable section = getSection (sectionName, sessionSectionsCte);
		if (section != null && section.containsKey (key))
		{
			tmpValue = (String) section.get (key);
			try
			{
				// The stored string must be a plain decimal integer. "12" gives 12, while "abc" or
				// "1.5" gives defaultValue.
				retValue = new Integer (tmpValue);
			}
			catch (Exception ex)
			{
				retValue = defaultValue;
			}
		}

		return retValue;
	}

	/**
	 * Load and return a parameters field value
	 * 
	 * @param sectionName name of the section to seek
	 * @param key name of the key to retrieve file value
	 * @param defaultValue default value if fail to read parameter
	 * @return actual value of the parameter or default if not found
	 */
	public Integer getProperty (String sectionName, String key, Integer defaultValue)
	{
		Integer retValue = defaultValue;

		String tmpValue = "";

		Hashtable section = getSection (sectionName, filledSectionsCte);
		if (section != null && section.containsKey (key))
		{
			tmpValue = (String) section.get (key);
			try
			{
				retValue = new Integer (tmpValue);
			}
			catch (Exception ex)
			{
				retValue = defaultValue;
			}
		}

		return retValue;
	}

	/**
	 * Load and return a parameters field value
	 * 
	 * @param sectionName name of the section to seek
	 * @param key name of the key to retrieve file value
	 * @param defaultValue default value if fail to read parameter
	 * @return actual value of the parameter or default if not found
	 */
	public Long getProperty (String sectionName, String key, Long defaultValue)
	{
		Long retValue = defaultValue;

		String tmpValue = "";

		Hashtable section = getSection (sectionName, filledSectionsCte);
		if (section != null && section.containsKey (key))
		{
			tmpValue = (String) section.get (key);
			try
			{
				retValue = new Long (tmpValue);
			}
			catch (Exception ex)
			{
				retValue = defaultValue;
			}
		}

		return retValue;
	}

	/**
	 * Add or replace a parameters field value.
	 * Each parameter section will be build if necessary
	 * 
	 * @param sectionName name of section to edit
	 * @param key name of the key to add file value
	 * @param value value of the parameters to edit or insert
	 */
	public void setProperty (String sectionName, String key, String value)
	{
		setProperty (sectionName, key, value, filledSectionsCte);
	}

	/**
	 * Add or replace a parameters field value.
	 * Each parameter section will be build if necessary
	 * 
	 * @param sectionName name of section to edit
	 * @param key name of the key to add file value
	 * @param value value of the parameters to edit or insert
	 */
	public void setSessionProperty (String sectionName, String key, String value)
	{
		setProperty (sectionName, key, value, sessionSectionsCte);
	}

	/**
	 * Add or replace a parameters field value.
	 * Each parameter section will be build if necessary
	 * 
	 * @param sectionName name of section to edit
	 * @param key name of the key to add file value
	 * @param value value of the parameters to edit or insert
	 * @param sectionsType indicate destination section type
	 */
	private void setProperty (String sectionName, String key, String value, int sectionsType)
	{

		if (sectionName == null || key == null || value == null)
			return;

		Hashtable section = getSection (sectionName, sectionsType);

		// Create the section if not exist
		if (section == null)
		{
			addSection (sectionName, sectionsType);
			section = getSection (sectionName, sectionsType);
		}

		// An empty value removes the key, so "" is never stored this way and the getters then
		// return their default.
		if (value.isEmpty ())
		{
			if (section.containsKey (key))
				section.remove (key);
		}
		else
		{
			section.put (key, value);
		}

		// Session sections never set modification and are not written by save.
		if (sectionsType == filledSectionsCte)
			modification = true;
	}

	/**
	 * Set encrypted version of key field
	 *
	 * @param sectionName
	 * @param key
	 * @param value
	 */
	public void setCryptedProperty (String sectionName, String key, String value)
	{
		FieldCrypt fieldCrypt = new FieldCrypt ();
		// A fresh key is generated on each call, so the same value gives a different string every
		// time and always marks the file as modified. If encryption fails, crypt returns "" and
		// the key is removed.
		setProperty (sectionName, key, fieldCrypt.crypt (value), filledSectionsCte);
	}

	// -------------------------------------------------------------------------------------------
	// LOCAL FUNCTIONS MANAGE ini file
	// -------------------------------------------------------------------------------------------

	/**
	 * Add data line on ini file buffer
	 * 
	 * @param line string to fill buffer with
	 * @param section current section containing data to fill
	 * @exception Exception on parsing error
	 */
	private void addLineToSection (String line, Hashtable section) throws Exception
	{
		String key;
		String value;
		StringTokenizer stringToken;

		// Test parameters
		if (line == null)
			return;
		if (section == null)
			throw new Exception ("No section found to add data");

		// Remove white space at the beginning and at the end of the current string
		line = line.trim ();

		// Skip comment lines
		if (line.startsWith (";"))
			return;

		// Skip empty lines
		if (line.length () == 0)
			return;

		// Split the string into 2 parts at the first "=" (the value may hold more)
		stringToken = new StringTokenizer (line, "=");

		// StringTokenizer skips empty tokens, so "key=" and "=value" both count one token and are
		// rejected. The value is the rest after the first "=". For "a==b", nextToken("") returns
		// "==b" and the value is "=b".
		if (stringToken.countTokens () < 2)
			throw new Exception ("Invalid format of data: " + line);

		// Get key field
		key = stringToken.nextToken ().trim ();

		// Test if white space inside key value
		for (int index = 0; index < key.length (); index++)
		{
			// Keys may not contain white space, so "my key=1" is rejected.
			if (Character.isWhitespace (key.charAt (index)))
				throw new Exception ("Invalid format of data: " + line);
		}

		// Get value field: the rest of the line after the first "="
		value = stringToken.nextToken ("").substring (1).trim ();

		// Add key/value pair to current section
		section.put (key, value);
	}

	/**
	 * Create a new section to work on if not already created
	 * 
	 * @param sectionName new section name
	 * @param sectionType collection where to create the section
	 */
	private void addSection (String sectionName, int sectionType)
	{
		Hashtable section;

		if (sectionName == null)
			return;

		section = getSection (sectionName, sectionType);
		// An existing section is kept, so a header repeated in the file merges into the first one.
		// Later keys overwrite earlier ones.
		if (section == null)
		{
			section = new Hashtable ();
			switch (sectionType)
			{
				case filledSectionsCte :
					filledSections.put (sectionName, section);
					break;
				case sessionSectionsCte :
					sessionSections.put (sectionName, section);
					break;
				default :
					break;
			}
		}
	}

	/**
	 * Seek the corresponding section
	 * 
	 * @param sectionName name of searched section
	 * @param sectionsType type of section to seek
	 * @return section found or
	 *         null if section does not exist (and not created)
	 */
	private Hashtable getSection (String sectionName, int sectionsType)
	{
		Hashtable hash = null;

		switch (sectionsType)
		{
			case filledSectionsCte :
				hash = (Hashtable) filledSections.get (sectionName);
				break;
			case sessionSectionsCte :
				hash = (Hashtable) sessionSections.get (sectionName);
				break;
			default :
				break;
		}

		return hash;
	}

	/**
	 * An encrypted value is stored as byteToString of the key followed by byteToString of the
	 * cipher text. Each part is a two-hex-digit byte count, then two hex digits per byte. With the
	 * 64-bit key, the key part is "08" plus 16 digits, 18 characters in all.
	 */
	private class FieldCrypt
	{
		/**
		 * Key size is in bits, so 64 bits gives an 8-byte key.
		 */
		final private static int KEY_SIZE = 64;

		private Key secretKey = null;

		/**
		 * Generate a new Blowfish key
		 *
		 * @param iKeySize key size in bits
		 */
		private void generateKey (int iKeySize)
		{
			try
			{
				KeyGenerator keyGen = KeyGenerator.getInstance ("Blowfish");
				keyGen.init (iKeySize);
				secretKey = keyGen.generateKey ();
			}
			catch (Exception e)
			{
				log.error (e.getMessage ());
			}
		}

		/**
		 * Encrypt a text with a new key, the key is stored in front of the encrypted data
		 *
		 * @param textToCrypt text to encrypt
		 * @return formatted key and encrypted data, empty on error
		 */
		private String crypt (String textToCrypt)
		{
			// getBytes here and new String in decrypt both use the platform default charset, so
			// non-ASCII values only round-trip under the same default.
			byte [] plainText = textToCrypt.getBytes ();

			String retValue = "";

			generateKey (KEY_SIZE);
			try
			{
				// The transformation names only the algorithm, leaving mode and padding to the
				// provider defaults. decrypt uses the same name, so both sides stay in step.
				Cipher cipher = Cipher.getInstance ("Blowfish");
				cipher.init (Cipher.ENCRYPT_MODE, secretKey);
				retValue = byteToString (secretKey.getEncoded ());
				retValue = retValue + byteToString (cipher.doFinal (plainText));
			}
			catch (Exception ex)
			{
				log.error (ex);
			}
			return retValue;
		}

		/**
		 * Decrypt a text produced by crypt()
		 *
		 * @param ciphertext formatted key and encrypted data
		 * @return decrypted text, empty on error
		 */
		private String decrypt (String ciphertext)
		{
			String retValue = "";
			byte [] key;
			byte [] cipherText;

			if (!ciphertext.isEmpty ())
			{
				key = stringToBytes (ciphertext);
				// An unreadable key part makes decrypt return "".
				if (key != null)
				{
					secretKey = new SecretKeySpec (key, "Blowfish");
					// Skips the key part, which is two prefix digits plus two per key byte. For an
					// 8-byte key that is (8 + 1) * 2 = 18.
					cipherText = stringToBytes (ciphertext.substring ((key.length + 1) * 2));
					try
					{
						Cipher cipher = Cipher.getInstance ("Blowfish");
						cipher.init (Cipher.DECRYPT_MODE, secretKey);
						retValue = new String (cipher.doFinal (cipherText));
					}
					catch (Exception ex)
					{
						log.error (ex);
					}
				}
			}

			return retValue;
		}

		/**
		 * Convert byte array to its String format
		 * 
		 * @param byteTab byte array to convert
		 * @return String representing the byte array
		 */
		private String byteToString (byte [] byteTab)
		{
			String retValue = "";
			String hexa;
			//@formatter:off
			/* Check tab length */
			if (byteTab.length != 0)
			{
				/* First byte contains tab size */
				hexa = Integer.toHexString (byteTab.length);
				// The count keeps only its last two hex digits, so a count above 255 keeps only
				// its low byte. For example, 300 bytes (0x12c) is written "2c".
				if (hexa.length () == 1)
				{
					retValue += "0" + hexa;
				}
				else
				{
					retValue += hexa.substring (hexa.length ()-2);
				}

				/* Next bytes contains values */
				for (int index = 0; index < byteTab.length; index++)
				{
					// toHexString sign-extends negative bytes, so only the last two digits are
					// kept. (byte) 0xAB gives "ffffffab" and is written "ab"; 5 gives "5" and is
					// padded to "05".
					hexa = Integer.toHexString (byteTab[index]);
					if (hexa.length () == 1)
					{
						retValue += "0" + hexa;
					}
					else
					{
						retValue += hexa.substring (hexa.length ()-2);
					}
				}
			}
			//@formatter:on
			return retValue;
		}

		/**
		 * Convert a formatted string ("8f0502803a1200") to array of bytes
		 * 
		 * @param str formatted string to convert
		 * @return byte array, null if str is empty or its length field is invalid
		 */
		private byte [] stringToBytes (String str)
		{
			byte [] byteTab = null;

			String strByte;
			int index = 0;
			int counter = 0;
			int length;

			//@formatter:off
			// Test if the string passed is not empty
			if (! str.isEmpty () )
			{
				// The first byte contains the length information to build
				strByte = "0x"+ str.substring(index, index+2);
				// Only the first length bytes after the prefix are read and any further characters
				// are ignored. This is how the key is taken from the front of the whole stored
				// string. A zero or unreadable prefix gives null.
				length = decodeString(strByte);

				// Test if the length can handle much more data as indicated in the length field
				if ((length !=0) && (length*2 < str.length()))
				{
					// Allocate byte array to the correct size
					byteTab    = new byte[length];

					// Parse the formatted string and build the byte array
					while (counter < length)
					{
						index += 2;
						strByte = "0x"+ str.substring(index, index+2);
						// Reverses byteToString: "0xab" decodes to 171, and byteValue turns it
						// back into -85, the original signed byte.
						byteTab[counter++] = (decodeString(strByte)).byteValue ();
					}
				}
			}
			//@formatter:on

			return byteTab;
		}

		/**
		 * Decode string value containing hex, decimal or octal
		 * 
		 * @param str String formatted value
		 * @return decoded value, 0 if str is not a valid number
		 */
		private Integer decodeString (String str)
		{
			Integer retValue = 0;
			try
			{
				retValue = Integer.decode (str);
			}
			catch (NumberFormatException ex)
			{
				retValue = 0;
			}
			return retValue;
		}

	}
}
