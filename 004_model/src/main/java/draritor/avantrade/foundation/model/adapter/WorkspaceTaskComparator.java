/*
 * Orders WorkspaceTask objects by module name ignoring case, so "billing" sorts before "Cash"; a
 * null module name on the first argument throws NullPointerException.
 */
package draritor.avantrade.foundation.model.adapter;

import draritor.avantrade.foundation.model.domain.WorkspaceTask;

import java.io.Serializable;
import java.util.Comparator;

/**
 * class comparator
 */
public class WorkspaceTaskComparator implements Comparator<WorkspaceTask>, Serializable {

  private static final long serialVersionUID = -8031638903877068380L;

  @Override
  public int compare(WorkspaceTask o1, WorkspaceTask o2) {
    return o1.getModuleName().compareToIgnoreCase(o2.getModuleName());
  }
}
