/*
 * Weight comparator for ProxyNode used by OrderedComparator kind 0, which adds an id tiebreak.
 */
package proxy.connect;

import app.bootstrap.ProxyNode;

import java.util.Comparator;

// Orders nodes by descending weight.
public final class RankComparator implements Comparator {
    @Override
    public int compare(Object a, Object b) {
        Integer weightB = ((ProxyNode) b).weight;
        Integer weightA = ((ProxyNode) a).weight;
        // The arguments are swapped, so a node of weight 5 sorts before one of weight 2.
        return weightB == weightA ? 0 : weightB.compareTo(weightA);
    }
}
