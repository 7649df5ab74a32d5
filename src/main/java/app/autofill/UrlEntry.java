/*
 * Autofill rule for one URL: a Dict holding scheme, authority and rest strings plus the list of
 * field entries. The url string and three regex patterns are derived from those three strings.
 * escapeGlob turns the glob text of each part into a regex. buildPatterns must be called again
 * whenever the three strings change, so that the derived fields stay in step with the Dict.
 */
package app.autofill;

import java.util.regex.Pattern;

import app.http.AppUtils;
import app.http.ViewUtils2;
import app.json.Dict;
import app.json.DictArray;
import app.media.AppController;

public final class UrlEntry
{
    public final Dict data;
    public String url; //built from data
    public Pattern schemePattern; //built from data
    public Pattern authorityPattern; //built from data
    public Pattern restPattern; //built from data

    public static final AppController DEFAULT_STORE=AppController.INSTANCE;


    /** construct from raw form data */
    public UrlEntry(
            String scheme, String authority, String rest, DictArray entries)
    {
        // Each entry's "value" is encrypted in place, so the caller's DictArray is changed as
        // well.
        for(int i=0; i<entries.items.size(); i++)
        {
            Dict entry=ViewUtils2.getDictAt(entries, i);
            String value=ViewUtils2.getString(entry, "value", null);
            AppController fs=AutofillStore.LOGGER;
            entry.putString("value", AppUtils.encrypt(value, AutofillStoreHolder.instance.hash));
        }

        data=new Dict();
        data.putString("url_scheme", scheme);
        data.putString("url_authority", authority);
        data.putString("url_rest", rest);
        data.put("entries", entries);
        buildPatterns(scheme, authority, rest);
    }

    public
    UrlEntry(Dict data2)
    {
        // Wraps the given Dict without copying it; missing URL parts are treated as empty strings.
        data=data2;
        buildPatterns(
                ViewUtils2.getString(data, "url_scheme", ""),
                ViewUtils2.getString(data, "url_authority", ""),
                ViewUtils2.getString(data, "url_rest", ""));
    }

    public static String escapeGlob(String glob)
    {
        final
        StringBuilder escaped=new StringBuilder(glob.length());
        final
        int num=glob.length();
        for(int i=0; i<num; i++)
        {
            char ch=glob.charAt(i);
            // '*' becomes ".*". Each listed regex metacharacter gets a backslash and then falls
            // through to append itself, and all other characters pass unchanged. For example,
            // "a*b.c" becomes "a.*b\.c".
            switch(ch)
            {
                case '*':{
                    escaped.append(".*");
                    break;
                }
                case '$':
                case '(':
                case ')':
                case '+':
                case '.':
                case '?':
                case '[':
                case '\\':
                case ']':
                case '^':
                case '{':
                case '|':
                case '}':{
                    escaped.append("\\");
                }
                default:{
                    escaped.append(ch);
                }
            }
        }
        return escaped.toString();
    }

    public final void buildPatterns(String scheme, String authority, String rest)
    {
        final
        String url2=scheme+"://"+authority+'/'+rest;
        url=url2;
        schemePattern=Pattern.compile(escapeGlob(scheme));
        authorityPattern=Pattern.compile(escapeGlob(authority));
        restPattern=Pattern.compile(escapeGlob(rest));
    }
}
