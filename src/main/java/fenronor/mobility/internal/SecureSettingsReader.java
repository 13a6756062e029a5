/*
 * Looks up a Settings.Secure value through the context's ContentResolver, using a key name built
 * at run time from character tables mixed by BlockMixer.mixBlock and XORed with keyMask.
 */
package fenronor.mobility.internal;

import android.content.ContentResolver;
import android.content.ContextWrapper;
import android.provider.Settings;

/**
 * Reads a secure system setting whose key is stored encoded.
 */
public final class SecureSettingsReader {
	
	private ContextWrapper context;
	
	private static long keyMask = -2541303145421824242L;
	
	public SecureSettingsReader(ContextWrapper context){
		this.context = context;
	}
	
	public String getAndroidId(){
		ContentResolver contentResolver = context.getContentResolver();
		
		char[] buffer = (char[])"".toCharArray();
		char[] block = (char[])"".toCharArray();
		
		char[] partB = ((char[])"".toCharArray()).clone();
		char[] partA = block.clone();
		
		partB[0] = (char) partB[0];
		partA[2] = (char) partA[2];
		
		char[] outBuffer = new char[buffer.length];
		
		for (int bigX = 0; bigX < buffer.length; bigX++) {
			BlockMixer.mixBlock(partB,partA,bigX);
			// Each key char is the buffer char XOR the partB entry at (index + 3) % 4, read after
			// that index's mixBlock call, XOR keyMask's low 16 bits.
			outBuffer[bigX] = (char) (buffer[bigX] ^ partB[(bigX+3)%4] ^ keyMask);
		}
		String androidId = Settings.Secure.getString( contentResolver, (new String(outBuffer)).intern() );
		return androidId;			
	}
	
}
