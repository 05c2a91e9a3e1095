/*
 * Simple pair of an integer code and a name string.
 */
package app.model;

public class CodeName {
    public int code;
    public String name;


    public CodeName(int code, String name) {
        this.code = code;
        this.name = name;
    }

}
