/*
 * Wraps a Vector of associated files with add and remove that ignore null, bounds-checked
 * positional access and a linear lookup by id.
 */
package com.rensatec.buzz.model;

import java.util.List;
import java.util.Vector;

import javax.annotation.CheckForNull;

public class AssociatedFileList {
	
	protected Vector<AssociatedFile> associatedFileList;

	public AssociatedFileList() {
		associatedFileList = new Vector<AssociatedFile>();
	}
	
	public int getCount() {
		return associatedFileList.size();
	}
	
	@CheckForNull
	public AssociatedFile elementAt(int position) {
		AssociatedFile result = null;
		// Positions at or past the end yield null instead of an exception.
		if (position < associatedFileList.size()){
			result = associatedFileList.elementAt(position);
		}
		return result;
	}
	
	@CheckForNull
	public AssociatedFile getAssociatedFileById(String id) {
		AssociatedFile result = null;
		if(id!=null && associatedFileList !=null){
			// Scans in insertion order and stops at the first file whose getId() equals id, so
			// with duplicate ids the earliest wins; a null id returns null.
			for(AssociatedFile candidate : associatedFileList) {
				if(candidate!= null && id.equals(candidate.getId())) {
					result = candidate;
					break;
				}
			}
		}
		return result;
	}
	
	public int getPosition(AssociatedFile associatedFile) {
		// Uses equals and returns -1 when the file isn't present.
		return associatedFileList.indexOf(associatedFile);
	}
	
	public void addAssociatedFile(AssociatedFile associatedFile){
		if(associatedFile!=null){
			associatedFileList.addElement(associatedFile);
		}
	}
	
	public void remove(AssociatedFile associatedFile){
		if(associatedFile!=null){
			associatedFileList.remove(associatedFile);
		}
	}
	
    public void clearData() {
        associatedFileList.removeAllElements();
    }
	
	public List<AssociatedFile> getAssociatedFiles(){
		return associatedFileList;
	}
}
