/*
 * Interface with no methods; HeaderView keeps one instance through setEditTextListener.
 */
package co.torvalor.header;

public interface EditTextListener {

}
