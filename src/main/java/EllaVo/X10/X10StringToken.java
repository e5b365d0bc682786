/*
 * Splits a string on a separator, with tokens numbered from 1 and runs of adjacent separators
 * treated as one gap; a token past the end gives an empty string.
 */
package EllaVo.X10;

public class X10StringToken
{
	
	private String sSource;
	
	public X10StringToken(String s)
	{
		sSource = s;
	}
	
	public String token(int num, String separator)
	{
		
		int tok = 0;
		int oldtok = -separator.length();
		
		
		// Trace: with "a,,b", "," and num 2, the separator at 1 counts the token "a", the adjacent
		// one at 2 is skipped, and the end of the string yields "b".
		if ( (tok = sSource.indexOf(separator)) != 0) num--;
		
		while ( tok != -1  &&  num > 0)
		{
			oldtok = tok;
			tok = sSource.indexOf(separator,tok+1);
			if (oldtok != tok-1) num--;
		}
		
		if (num > 0) return "";
		
		if (tok == -1) tok = sSource.length();
		
		
		
		return sSource.substring(oldtok+separator.length(),tok);
	}
	
	public String token(int num, char separator)
	{
		return token(num,String.valueOf(separator));
	}
	
	public int countTokens(String separator)
	{
		int tok = 0;
		int num = 0;
		
		if ( (tok = sSource.indexOf(separator)) != 0) num++;
		
		while ( tok != -1)
		{
			int oldtok = tok;
			tok = sSource.indexOf(separator,tok+1);
			// Adjacent separators are not counted, as in token().
			if (oldtok != tok-1) num++;
		}
		
		return num;
	}
	
}
