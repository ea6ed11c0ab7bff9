/*
 * Names the phonebook table's columns, which implementing classes read as the unqualified field
 * columns.
 */
package app.phonebook;

interface PhoneBookColumns {
    String[] columns = new String[] {
            "_id",
            "display_name",
            "number",
            "type",
            "source",
            "extra"
    };
}
