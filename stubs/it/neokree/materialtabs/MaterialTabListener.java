/*
 * Stand-in for the MaterialTabs library's listener (it.neokree; no registry serves it).
 */
package it.neokree.materialtabs;

public interface MaterialTabListener {

    void onTabSelected(MaterialTab tab);

    void onTabReselected(MaterialTab tab);

    void onTabUnselected(MaterialTab tab);
}
