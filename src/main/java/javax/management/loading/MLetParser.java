/*
 * Reads MLET-style tag text from a file or a Reader and turns each MLET tag into a SimpleMLet,
 * collected in order in mLetVector. Each constructor sets up a StreamTokenizer, configures it in
 * initTokens and runs parseMLet straight away, so parsing is finished once construction returns.
 * parseMLet walks the tokens and hands ARCHIVE values to parseArchiveTok and ARG entries to
 * parseArglist. parseArglist converts each value with returnDefaultValue. All of these share the
 * tokenizer, the tag state flags and the fileString record. Any failure reaches the caller as a
 * ParseException.
 */
package javax.management.loading;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Parses the MLET text file.
 */

class MLetParser {
    
    /**
     * Shared by every parsing method, which leave it positioned for one another; parseArglist also
     * changes its character table for a while.
     */
    StreamTokenizer strTok = null;
    /**
     * Gets the trimmed text of each word token read, one per line, appended as parsing goes.
     */
    String fileString = "";
    /**
     * One SimpleMLet per accepted tag, in the order the tags appear; getMLetVector returns this
     * same vector.
     */
    Vector mLetVector = null;
    
    /* Opens the given file, tokenizes it and parses its MLET tags.
     */
    
    MLetParser(String fileName) throws ParseException {
        
        // try-with-resources closes the file once parsing ends, whether it succeeded or threw.
        try (Reader r = new BufferedReader(
            new InputStreamReader (
            new FileInputStream(fileName)))) {
            strTok = new StreamTokenizer(r);
            initTokens();
            mLetVector = new Vector();
            parseMLet();
        } catch (Exception e) {
            // Errors that are not ParseExceptions, such as a missing file, are wrapped with error
            // offset 0. An existing ParseException keeps its line number.
            throw (e instanceof ParseException) ? (ParseException)e : new ParseException(e.toString(), 0);
        }
        
    }
    
    /**
     * The caller's Reader is read to its end but not closed here.
     */
    MLetParser(Reader r) throws ParseException {
        try {
            strTok = new StreamTokenizer(r);
            initTokens();
            mLetVector = new Vector();
            parseMLet(); 
        } catch (Exception e) {
            throw (e instanceof ParseException) ? (ParseException)e : new ParseException(e.toString(), 0);
        }
        
    }
    
    
    Vector getMLetVector() {
        return mLetVector;
    }
  
    /**
     * Later calls override earlier ones for the same character: 95, 40 and 41 are made word
     * characters and then ordinary again.
     */
    void initTokens() {
        strTok.wordChars(123,125);
        strTok.wordChars(40,41);
        strTok.wordChars(48,57);
        strTok.wordChars(44,44);
        strTok.wordChars(60,60);
        strTok.wordChars(62,62);
        strTok.wordChars(47,47);
        // After this call, a token that begins with a digit is read as TT_NUMBER with its value in
        // nval, not as a word. This is why the ARG VALUE branch checks for numbers.
        strTok.parseNumbers();
        strTok.eolIsSignificant(false);
        strTok.wordChars(34,34);
        strTok.wordChars(95,95);
        strTok.wordChars(58,58);
        strTok.ordinaryChar(59);
        strTok.ordinaryChar(95);
        strTok.wordChars(64,64);
        strTok.ordinaryChar(40);
        strTok.ordinaryChar(41);
    }
    
    /**
     * True between an opening MLET token and its closing tag; a second opening before the close is
     * a parse error.
     */
    private boolean mletFlag = false;
    /**
     * Set once a '>' token is seen in the current tag; the closing tag is refused while it is
     * still false.
     */
    private boolean tagClosed = false;
    private SimpleMLet mLet = null;
    
    /**
     * The outer loop skips everything up to an opening MLET token. The inner loop then collects
     * attributes until end of input, a non-word token or the next opening token. A token with no
     * string value, such as an ordinary character or a number, ends the tag.
     */
    private void parseMLet() throws Exception {
        String tokVal = null;
        
        while(true) {
            if (strTok.ttype ==  StreamTokenizer.TT_EOF)
                break;
            // nextToken sets sval to null for ordinary characters and numbers, so only word tokens
            // are examined here.
            if(strTok.sval!=null) {
                tokVal = strTok.sval;
                fileString = fileString+tokVal+"\n";
                if(tokVal.equals("<MLET")) {
                    
                    mLet = new SimpleMLet();
                    if(mletFlag == false) {
                        mletFlag = true;
                        
                    } else
                        throw new ParseException("Parse Error",strTok.lineno());
                    
                    // 		Initializing tagClosed to false, when start of each MLET tag 
                    tagClosed = false;           
                    // sval is cleared before advancing. If a pushed-back opening token is what
                    // nextToken returns next, it then reads as an empty word and is not taken as a
                    // nested tag.
                    strTok.sval = "";
                    strTok.nextToken();
                    try {
                                                                
                        // The loop tests sval before it trims it, so the null check has to come
                        // before the equals call.
                        while (!(strTok.ttype == StreamTokenizer.TT_EOF 
                        || strTok.sval == null
                        || strTok.sval.equals("<MLET"))) {
                            tokVal = strTok.sval.trim();

                            fileString = fileString+tokVal+"\n";
                         
                            if(tokVal.equals(">")) {
                                tagClosed = true;   // Set to true, when tag is closed.
                            } else if (tokVal.equals("CODE")) {
                                strTok.nextToken();
                                int type = strTok.ttype; 
                                if (type != '=') 
                                    throw new ParseException("Parse Error",strTok.lineno());
                                strTok.nextToken();
                                tokVal = strTok.sval.trim();
                                fileString = fileString+tokVal+"\n";
                                // Quotes arrive inside the word token and are removed by dropping
                                // the first and last characters. A trailing class suffix loses 6
                                // characters, so "Foo.class" becomes "Foo".
                                if (tokVal.startsWith("\""))
                                    tokVal = tokVal.substring(1,tokVal.length()-1);
                                if (tokVal.endsWith("class"))
                                    tokVal = tokVal.substring(0,tokVal.length()-6);
                                tokVal = tokVal.replace('@','_');
                                mLet.setCode(tokVal);
                            } else if(tokVal.equals("OBJECT")) {
                                strTok.nextToken();
                                int type = strTok.ttype;
                                if (type != '=') 
                                    throw new ParseException("Parse Error",strTok.lineno());
                                strTok.nextToken();
                                tokVal = strTok.sval.trim();
                                fileString = fileString+tokVal+"\n";
                                if (tokVal.startsWith("\"")) 
                                    tokVal = tokVal.substring(1,tokVal.length()-1);
                                tokVal = tokVal.replace('@','_');
                                mLet.setObject(tokVal);
                            } else if (tokVal.equals("ARCHIVE")) {
                                strTok.nextToken();
                                int type = strTok.ttype;
                                if (type != '=') 
                                    throw new ParseException("Parse Error",strTok.lineno());
                                strTok.nextToken();
                                tokVal = strTok.sval.trim();
                                fileString = fileString+tokVal+"\n";
                                // ARCHIVE alone must be quoted; an unquoted value is refused
                                // rather than used as given.
                                if (!tokVal.startsWith("\""))
                                    throw new ParseException("Invalid Archive Format",strTok.lineno()); 
                                tokVal = tokVal.substring(1,tokVal.length()-1);
                                Vector vec = parseArchiveTok(tokVal);
                                mLet.setArchive(vec);
                            } else if (tokVal.equals("CODEBASE")) {
                                strTok.nextToken();
                                int type = strTok.ttype;
                                if( type != '=')
                                    throw new ParseException("Parse Error",strTok.lineno());
                                strTok.nextToken();
                                tokVal = strTok.sval.trim();
                                fileString = fileString+tokVal+"\n";
                                if (tokVal.startsWith("\""))                            
                                    tokVal = tokVal.substring(1,tokVal.length()-1);
                                tokVal = tokVal.replace('@','_');
                                mLet.setCodebase(tokVal);
                            } else if (tokVal.equals("NAME")) {
                                strTok.nextToken();
                                int type = strTok.ttype;
                                if( type != '=')
                                    throw new ParseException("Parse Error",strTok.lineno());
                                // '=' becomes a word character only while the NAME value is read.
                                // A value such as "d:type=x" then stays one token, and the next
                                // line of code puts '=' back to ordinary.
                                strTok.wordChars('=','=');
                                strTok.nextToken();
                                tokVal = strTok.sval.trim();
                                fileString = fileString+tokVal+"\n";
                                if (tokVal.startsWith("\""))
                                    tokVal = tokVal.substring(1,tokVal.length()-1);
                                tokVal = tokVal.replace('@','_');
                                mLet.setName(tokVal);
                                strTok.ordinaryChar('=');
                            } else if (tokVal.equals("VERSION")) {
                                strTok.nextToken();
                                int type = strTok.ttype;
                                if( type != '=')
                                    throw new ParseException("Parse Error",strTok.lineno());
                                strTok.nextToken();
                                tokVal = strTok.sval.trim();
                                fileString = fileString+tokVal+"\n";
                                // Any '-' anywhere in the value is refused, checked before the
                                // quotes are stripped.
                                if (tokVal.indexOf("-") != -1)
                                    throw new ParseException("Version number cannot be negative",strTok.lineno());        
                                if (tokVal.startsWith("\""))
                                    tokVal = tokVal.substring(1,tokVal.length()-1);
                                tokVal = tokVal.replace('@','_');
                                mLet.setVersion(tokVal);
                            } else if (tokVal.equals("<ARG")) {
                                strTok.nextToken();
                                // parseArglist starts on the token after the ARG opener and
                                // returns with the tokenizer on '>'. The nextToken below then
                                // moves past it.
                                parseArglist(mLet,strTok);
                            } else if(strTok.sval.equals("</MLET>")) {
                                // A closing tag before any '>' fails; after it mletFlag is
                                // cleared, so another tag may start.
                                if(tagClosed == false)
                                    throw new ParseException("MLetTag not closed",strTok.lineno());
                                mletFlag = false;
                            }
                            strTok.nextToken();
                        }  // while end
                    } catch(Exception e) {  // while parsing
                         // Any error inside the tag, including a NullPointerException when an
                         // attribute value is not a word, is reported as a ParseException at the
                         // current line.
                         throw new ParseException(e.getMessage(), strTok.lineno());       
                    }
                    
                    // The token that ended the inner loop is pushed back, so the outer loop sees
                    // it again; an opening token then starts the next tag.
                    strTok.pushBack();
                    // A tag is kept only if it has CODE or OBJECT, and ARCHIVE; otherwise the
                    // whole parse fails.
                    if (mLet.getCode() == null && mLet.getObject() == null)
                        throw new ParseException("No Code/Object defined",strTok.lineno());
                    if (mLet.getArchive() == null)
                        throw new ParseException("Parse Error",strTok.lineno());
                    mLetVector.addElement(mLet);
                        
                } else 
                    strTok.nextToken();
            } else 
                strTok.nextToken();                    
        }        
    }
    
    /* Reads the value of the ARCHIVE attribute from the <MLET> tag
     * and extracts a list of JAR files from this value .
     *
     */
    
    private Vector parseArchiveTok(String token) throws Exception {
        // "a.jar,b.jar" gives [a.jar, b.jar], and "a.jar" gives [a.jar]. "a.jar b.jar" has no
        // comma but a space, so it throws. StringTokenizer drops empty pieces, so "a.jar,,b.jar"
        // still gives two entries.
        if (token == null) 
            throw new Exception("Invalid ArchiveList ");
        Vector toRet = new Vector();
        token = token.replace('@','_');
        if (token.indexOf(",") != -1) {
            StringTokenizer st = new StringTokenizer(token,",");
            while (st.hasMoreTokens()) 
                toRet.addElement(st.nextToken());
            return toRet;
        } else if (token.indexOf(" ") != -1) 
            throw new Exception("Invalid Archive Tag");
        else
            toRet.addElement(token); 
        return toRet;            
    }
    
    
    
    /* Reads the <ARG TYPE = "" VALUE = ""> entries of an <MLET> tag
     * into the argument types and values of the given entry.
     */
    
    private void parseArglist(SimpleMLet entry,StreamTokenizer strTok) 
                        throws Exception {
        String tokVal = null;
        // These are the entry's own lists, so additions here change the SimpleMLet directly.
        ArrayList argTypes = entry.getArgTypes();
        ArrayList argValues = entry.getArgValues();
        String argtype = null;
        // '>' becomes ordinary so the loop can stop on it. The wordChars call at the end turns it
        // back into a word character for the rest of the tag. The caller has already moved past "<ARG".
        strTok.ordinaryChar('>');
        // Each pass reads a TYPE or VALUE attribute; any other word throws. End of input leaves
        // sval null, which throws before '>' is ever seen.
        while (strTok.ttype != '>') {
            
            tokVal = strTok.sval.trim();
            fileString = fileString+tokVal+"\n";
            if( tokVal.equals("TYPE")) {
                strTok.nextToken();
                int type = strTok.ttype;
          
                if ( type != '=') 
                    throw new ParseException("Parse Error",strTok.lineno());
                strTok.nextToken();
                tokVal = strTok.sval.trim();
                fileString = fileString+tokVal+"\n";
               if( tokVal.startsWith( "\"" ))
                    tokVal = tokVal.substring(1,tokVal.length() - 1);
                tokVal = tokVal.replace('@','_');
             
                argtype = tokVal;
            } else if ( tokVal.equals("VALUE")) {
                strTok.nextToken();
                int type = strTok.ttype;
               
                       
                if ( type != '=') 
                    throw new ParseException("Parse Error",strTok.lineno());
                strTok.nextToken();
                // nval is a double, so VALUE = 5 prints as "5.0" and is stored as "5". A value of
                // 2.5 stays "2.5".
                if (strTok.ttype == StreamTokenizer.TT_NUMBER) {
                    String temp = strTok.nval+"";
                    if (!temp.endsWith(".0"))
                        tokVal = temp;
                    else
                        tokVal = ((int) strTok.nval)+"";
                } else 
                    tokVal = strTok.sval.trim();        
                fileString = fileString+tokVal+"\n";
                
               // A VALUE needs a TYPE before it. Both lists grow only here, one element each, so
               // they stay the same length and pair up by index.
               if( argtype == null )                         
                   throw new Exception("Wrong argList definition line no: " + strTok.lineno());
                if( argtype.startsWith("\""))
                    argtype = argtype.substring(1,argtype.length() - 1);
                argtype = argtype.replace('@','_');
                argTypes.add(argtype);
                if (tokVal.startsWith("\""))
                    tokVal = tokVal.substring(1,tokVal.length() - 1);
                tokVal = tokVal.replace('@','_');
                // A NumberFormatException from the conversion propagates to parseMLet and becomes
                // a ParseException.
                Object val = returnDefaultValue(tokVal,argtype);
                argValues.add(val);
               // Cleared so that each later VALUE needs its own TYPE.
               argtype = null;
            } else
                throw new ParseException("Parse Error",strTok.lineno());
            strTok.nextToken();    
        }
       
        // Restores '>' as a word character, as initTokens set it, for the rest of the tag.
        strTok.wordChars('>','>');
    }
    
    /* Converts the value to an object of the given type;
     * returns null for an unknown type.
     */  
    private Object returnDefaultValue(String value,String type)throws Exception {
  
        // Checks are substring matches tried in this order, and the first match wins.
        // "java.lang.Integer" with "42" gives Integer 42. Boolean yields true only for "true",
        // ignoring case. A character type takes the first character, so an empty value throws.
        if( type.indexOf("String")!= -1)
            return value;
        else if( type.indexOf("Integer")!= -1 || type.indexOf("int") != -1)
            return new Integer(value);
        else if( type.indexOf( "Long" ) != -1 || type.indexOf("long") != -1)
            return new Long(value);
        else if( type.indexOf( "Boolean" ) != -1 || type.indexOf("boolean") != -1)
            return new Boolean(value);
        else if( type.indexOf("Float") != -1 || type.indexOf("float") != -1)
            return new Float(value);
        else if( type.indexOf("Double") != -1 || type.indexOf("double") != -1 )
            return new Double(value);
        else if( type.indexOf("Byte") != -1 || type.indexOf("byte") != -1 )
            return new Byte(value);
        else if( type.indexOf("Character") != -1 || type.indexOf("char") != -1 )
            return new Character(value.charAt(0));
        else if( type.indexOf("Short") != -1 || type.indexOf("short") != -1 )
            return new Short(value);
        
        // No check matched, so a null value is added for this argument.
        return null;
    }
    
}
