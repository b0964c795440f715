/*
 * Encrypts and decrypts strings with AES through one shared instance built when the class loads.
 * The constructor joins the keyChar fields into a fixed key, wraps its bytes as an AES key and
 * gets one Cipher. Encrypt and Decrypt hand off to private helpers that re-initialise that cipher
 * in the needed mode before each use. Encrypted output is Base64 text on a single line, and
 * Decrypt expects that Base64 form back. Text is turned into bytes and back with the platform
 * default charset, so a round trip needs the same default on both sides.
 */
package com.valbedex.bs.infra.cipher;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AES
{
	private Logger logger;
	private SecretKeySpec secretKey;
	private Cipher cipher;

	/**
	 * The key field joins these fields in declaration order; 16 ASCII characters give 16 key
	 * bytes, which AES takes as a 128-bit key.
	 */
	private String keyChar0 = Character.toString('P');
	private String keyChar1 = "L";
	private String keyChar2 = "A";
	private String keyChar3 = "C";
	private String keyChar4 = "E";
	private String keyChar5 = "H";
	private String keyChar6 = "O";
	private String keyChar7 = "L";
	private String keyChar8 = "D";
	private String keyChar9 = "E";
	private String keyChar10 = "R";
	private String keyChar11 = "_";
	private String keyChar12 = "K";
	private String keyChar13 = "E";
	private String keyChar14 = "Y";
	private String keyChar15 = "_";
	private String key = keyChar0 + keyChar1 + keyChar2 + keyChar3 + keyChar4 + keyChar5 + keyChar6 +
			keyChar7 + keyChar8 + keyChar9 + keyChar10 + keyChar11 + keyChar12 + keyChar13 +
			keyChar14 + keyChar15;

	private static final AES instance = new AES();

	private AES()
	{
		logger = LoggerFactory.getLogger(AES.class);
		
		//The secret key
		byte[] key = this.key.getBytes();

		// generate the secret key specs.
		secretKey = new SecretKeySpec(key, "AES");

		try
		{
			//Instantiate the cipher
			cipher = Cipher.getInstance("AES");
		}
		catch (NoSuchAlgorithmException e)
		{
			logger.error(e.getMessage());
		}
		catch (NoSuchPaddingException e)
		{
			logger.error(e.getMessage());
		}

	}

	public static AES getInstance()
	{
		return instance;
	}

	public String Encrypt(String message)
	{
		return doEncrypt(message);
	}

	private String doEncrypt(String text)
	{
		logger.info("Begin -> AES.Encrypt");

		byte[] encrypted = null;
		try
		{
			// The cipher is re-initialised on every call because it is shared with decryption and
			// may have been left in the other mode.
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			encrypted = cipher.doFinal(text.getBytes());
		}
		catch (InvalidKeyException e)
		{
			logger.error("Encrypt: " + e.getMessage());
		}
		catch (IllegalBlockSizeException e)
		{
			logger.error("Encrypt: " + e.getMessage());
		}
		catch (BadPaddingException e)
		{
			logger.error("Encrypt: " + e.getMessage());
		}   

		String result = Base64.encodeBase64String(encrypted);
		// Removes CR and LF in case the encoder wrapped its output, so the ciphertext prints as
		// one line.
		String removedCarriageReturn = result.replaceAll("\r", "");
		String removedNewLine = removedCarriageReturn.replace("\n", "");
		logger.info("End -> AES.Encrypt");

		return removedNewLine;
	}

	public String Decrypt(String message)
	{
		return doDecrypt(message);
	}

	private String doDecrypt(String message)
	{
		logger.info("Begin -> AES.Decrypt");

		try
		{
			byte[] msgByteArr = Base64.decodeBase64(message);
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			byte[] decrypted = cipher.doFinal(msgByteArr);
			logger.info("End -> AES.Decrypt");
			return new String(decrypted);
		}
		catch (InvalidKeyException e)
		{
			logger.error("Decrypt: " + e.getMessage());
			// sneakyThrow never returns; writing throw here ends the branch for the compiler, and
			// the checked exception reaches the caller without being declared.
			throw sneakyThrow(e);
		}
		catch (IllegalBlockSizeException e)
		{
			logger.error("Decrypt: " + e.getMessage());
			throw sneakyThrow(e);
		}
		catch (BadPaddingException e)
		{
			logger.error("Decrypt: " + e.getMessage());
			throw sneakyThrow(e);
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
