package com.garrotia.projectx.dungeon.arena.server;

import com.google.common.base.Objects;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;
import com.google.common.collect.Table;
import com.samskivert.util.CollectionUtil;
import com.garrotia.projectx.dungeon.server.logic.DungeoneerLogic;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Extends the {@link SuperBrawlParty} to give assist credit.
 */
public class SuperBrawlKAParty extends SuperBrawlParty
{
    /**
     * Normal kill scoring runs first; after that, damage is tracked for assist credit.
     */
    @Override
    protected void memberHurt (DungeoneerLogic target, int bodyOid, int sourceOid, int amount,
        boolean stillAlive)
    {
        // do normal kill credit
        super.memberHurt(target, bodyOid, sourceOid, amount, stillAlive);

        // add to the hurt table
        if (sourceOid != 0 && sourceOid != bodyOid) {
            // Damage is added up per victim and attacker; a missing entry counts as 0.
            int newAmount = amount + Objects.firstNonNull(_hurtTable.get(bodyOid, sourceOid), 0);
            _hurtTable.put(bodyOid, sourceOid, newAmount);
        }

        // did we die? check assists
        if (!stillAlive) {
            // This is a live view, so clearing it below resets the victim's damage record.
            Map<Integer, Integer> hurts = _hurtTable.row(bodyOid);

            // find the ones who did the most damage
            List<Map.Entry<Integer, Integer>> maxList = CollectionUtil.maxList(hurts.entrySet(),
                new Comparator<Map.Entry<Integer, Integer>>() {
                    // Only the damage total is compared.
                    public int compare (Map.Entry<Integer, Integer> e1, Map.Entry<Integer, Integer> e2) {
                        return e1.getValue().compareTo(e2.getValue());
                    }
                });

            // add to the assist table and the score
            for (Map.Entry<Integer, Integer> assist : maxList) {
                int assisterOid = assist.getKey();
                // A killer who also did the most damage gets no extra assist.
                if (assisterOid != sourceOid) {
                    _assists.add(assisterOid);
                    adjustScore(assisterOid, ASSIST_SCORE);
                }
            }

            // Each life starts a fresh damage record, so damage from before a death never earns a
            // later assist.
            hurts.clear();
        }
    }

    /** Damage dealt, by victim and source. */
    protected Table<Integer, Integer, Integer> _hurtTable = HashBasedTable.create();

    /** Who has assists. */
    protected Multiset<Integer> _assists = HashMultiset.create();

    // score constants
    protected static final int ASSIST_SCORE = 50;
}
