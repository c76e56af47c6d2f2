import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Stores and persists the list of items, handles the merge
 * of fetched items with the ones read from resources, and derives
 * per-group "ready" flags.
 */
public class ItemStore
{
    /** Full list of items. */
    public static ItemEntry[] items;

    /** Set to true when a batch is read with the flag parameter set. */
    public static boolean merged = false;

    /**
     * Not read or written anywhere in ItemStore.
     */
    public static boolean dirty = false;

    /**
     * Recompute the ready flag on each item.
     * In extended mode an item becomes ready when its group is 0 or when
     * at least 3 items of the group before it have a positive count.
     * In base mode nothing is changed.
     */
    static void updateReadyFlags()
    {
        if (!Config.extended)
        {
            return;
        }

        // Indexed by item.group(), so every group must be 0 to 4.
        int[] countPerGroup = new int[5];

        for (int i = 0; i < items.length; i++)
        {
            ItemEntry item = items[i];
            // Counts, per group, the items whose count is positive.
            countPerGroup[item.group()] += (item.count() > 0) ? 1 : 0;
            // Cleared first so that ready reflects only the current counts, not an earlier pass.
            item.ready = false;
        }

        for (int i = 0; i < items.length; i++)
        {
            ItemEntry item = items[i];
            int group = item.group();

            // Group 0 is always ready. Group g is ready once 3 or more items of group g-1 have a
            // positive count. For example, group 2 opens when three group-1 items each have count
            // > 0.
            if ((group == 0) || (countPerGroup[group - 1] >= 3))
            {
                item.ready = true;
            }
        }

        // forceReady overrides the group rule and marks every item ready.
        if (Settings.forceReady)
        {
            for (int i = 0; i < items.length; i++)
            {
                items[i].ready = true;
            }
        }
    }

    /**
     * Sums quantity(), not count(), in an int, so the total wraps on overflow. Requires items to
     * be loaded.
     */
    static int totalCount()
    {
        int sum = 0;

        for (int i = 0; i < items.length; i++)
        {
            sum += items[i].quantity();
        }
        return sum;
    }

    static boolean hasType5()
    {
        for (int i = 0; i < items.length; i++)
        {
            if (items[i].kind() == 5)
            {
                return true;
            }
        }
        return false;
    }

    static boolean hasPositiveCount()
    {
        for (int i = 0; i < items.length; i++)
        {
            if (items[i].count() > 0)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the progress field, not count(). Returns false for an empty list.
     */
    static boolean anyAtLeast(int threshold)
    {
        for (int i = 0; i < items.length; i++)
        {
            if (items[i].progress >= threshold)
            {
                return true;
            }
        }
        return false;
    }

    /** True when all items are ready (extended) or the item at
        index 3 is ready in base mode. */
    static boolean allFlagsSet()
    {
        // Refreshes the flags first. In base mode this does nothing, so the stored flags are used.
        updateReadyFlags();
        if (!(Config.extended))
        {
            // Base mode checks only index 3, so the list must hold at least 4 items.
            if (items[3].ready)
            {
                return true;
            }
            return false;
        }
        // In extended mode an empty list counts as all ready.
        for (int i = 0; i < items.length; i++)
        {
            if (!(items[i].ready))
            {
                return false;
            }
        }
        return true;
    }

    /** True when at least one group-1 item is ready (extended) or the
        item at index 0 is ready in base mode. */
    static boolean hasFirstReady()
    {
        if (Config.extended)
        {
            updateReadyFlags();
            for (int i = 0; i < items.length; i++)
            {
                ItemEntry item = items[i];
                if (((item.group() == 1 && item.ready)))
                {
                    return true;
                }
            }
            return false;
        }
        // Base mode does not call updateReadyFlags, so this reads the flag as loaded or restored.
        if (items[0].ready)
        {
            return true;
        }
        return false;
    }

    /** True when at least one group-3 item is ready (extended) or the
        item at index 2 is ready in base mode. */
    static boolean hasThirdReady()
    {
        if (Config.extended)
        {
            updateReadyFlags();
            for (int i = 0; i < items.length; i++)
            {
                ItemEntry item = items[i];
                int group = item.group();
                if (((!Config.extended || group == 3) && item.ready))
                {
                    return true;
                }
            }
            return false;
        }
        // Requires at least 3 items in base mode.
        if (items[2].ready)
        {
            return true;
        }
        return false;
    }

    /** Deserialize a batch of item entries from the stream, sorted by id.
        If flagMerge is true, merged is set. */
    public static ItemEntry[] readItems(DataInputStream in, boolean flagMerge) throws IOException
    {
        ItemEntry[] result = null;

        if (in == null)
        {
            return null;
        }

        // The count is a signed 16-bit value, so a batch holds at most 32767 entries.
        int count = in.readShort();
        result = new ItemEntry[count];

        for (int i = 0; i < count; i++)
        {
            ItemEntry entry = new ItemEntry();
            // One failed entry discards the whole batch and returns null.
            if (!entry.read(in))
            {
                return null;
            }
            // init runs only after a successful read.
            entry.init();
            result[i] = entry;
        }

        // single backward pass moves the smallest id to the front
        for (int i = result.length - 1; i > 0; i--)
        {
            // After this pass result[0] holds the smallest id. It then acts as a sentinel, so the
            // insertion loop needs no j > 0 check. Example: ids 5,3,9,1 become 1,5,3,9.
            if (result[i].id < result[i - 1].id)
            {
                ItemEntry tmp = result[i - 1];
                result[i - 1] = result[i];
                result[i] = tmp;
            }
        }

        // insertion pass
        for (int k = 2; k < result.length; k++)
        {
            int j = k;
            ItemEntry key = result[k];
            while (key.id < result[j - 1].id)
            {
                result[j] = result[j - 1];
                j--;
            }
            result[j] = key;
        }

        // Only a batch read with flagMerge set marks the list as merged.
        if (flagMerge && result != null)
        {
            merged = true;
        }

        return result;
    }

    /**
     * Merge a fetched item list with the items read from resources.
     * Resource items whose id is missing from the fetched list are added.
     * When resource items carry a marker (item.names[3]), the new items are
     * placed after the flagged fetched item with the same marker and their
     * marker is cleared.
     *
     * @param fetched  items fetched from the server; if null or empty the
     *                 stored copy is loaded, otherwise they are stored.
     * @param bundled  items read from resources (may be null).
     * @return the merged array (never null if at least one side is non-null,
     *         null only when both are null).
     */
    public static ItemEntry[] mergeItems(ItemEntry[] fetched, ItemEntry[] bundled)
    {
        // An empty fetched list is treated as nothing fetched. It never overwrites the stored
        // copy, and the stored copy is loaded instead.
        if ((fetched != null) && fetched.length == 0)
        {
            fetched = null;
        }

        if (fetched == null)
        {
            // Nothing fetched: fall back to the stored copy.
            fetched = loadItems();
        }
        else
        {
            // Keep a stored copy of the fetched list.
            saveItems(fetched);
        }

        if (fetched == null && bundled == null)
        {
            return null;
        }

        if (fetched != null && bundled != null)
        {
            Vector newOnly = new Vector();
            Vector ordered = new Vector();
            int markerCount = 0;

            for (int i = 0; i < bundled.length; i++)
            {
                boolean found = false;

                // Counts every flagged bundled item, including ones also present in the fetched
                // list.
                if ((bundled[i].flagged))
                {
                    markerCount++;
                }

                for (int j = 0; j < fetched.length; j++)
                {
                    // Items are matched by id only.
                    if ((bundled[i].id == fetched[j].id))
                    {
                        found = true;
                        break;
                    }
                }

                if (!(found))
                {
                    newOnly.addElement(bundled[i]);
                }
            }

            if (newOnly.size() == 0)
            {
                // Nothing new to bring in.
                return fetched;
            }

            if (markerCount == 0)
            {
                // No markers: the new items come first, followed by the fetched ones.
                ordered = newOnly;
                for (int i = 0; i < fetched.length; i++)
                {
                    ordered.addElement(fetched[i]);
                }
            }
            else
            {
                // After each flagged fetched item, append the new items starting at
                // the flagged one with the same marker, up to the next flagged item
                // with a different marker.
                for (int k = 0; k < fetched.length; k++)
                {
                    int matched = 0;
                    ordered.addElement(fetched[k]);

                    if ((fetched[k].flagged))
                    {
                        matched = 0;
                        for (int i = 0; i < newOnly.size(); i++)
                        {
                            ItemEntry r = (ItemEntry) newOnly.elementAt(i);
                            if ((r.flagged))
                            {
                                if (matched != 0)
                                {
                                    // Once matching has started, the next flagged new item with a
                                    // different marker ends the run.
                                    if (!(r.names[3].equals(fetched[k].names[3])))
                                    {
                                        break;
                                    }
                                }
                                // A flagged new item must have a non-null names[3].
                                if (r.names[3].equals(fetched[k].names[3]))
                                {
                                    matched = 1;
                                }
                            }
                            if (matched != 0)
                            {
                                // This changes the bundled entries themselves.
                                r.flagged = false;
                                r.names[3] = null;
                                ordered.addElement(r);
                            }
                        }
                    }
                }

                // New items with no flagged new item of a fetched marker before them come last.
                for (int i = 0; i < newOnly.size(); i++)
                {
                    if (!ordered.contains(newOnly.elementAt(i)))
                    {
                        ordered.addElement(newOnly.elementAt(i));
                    }
                }
            }

            // Copies back into an array in ordered order.
            fetched = new ItemEntry[ordered.size()];

            for (int i = 0; i < fetched.length; i++)
            {
                fetched[i] = (ItemEntry) ordered.elementAt(i);
            }

            return fetched;
        }
        else if (fetched == null)
        {
            return bundled;
        }
        else
        {
            return fetched;
        }
    }

    /** Linear search by id. Also stores the hit index into Account.selectedIndex.
        Returns null if no match. */
    public static ItemEntry findById(int id)
    {
        ItemEntry result = null;

        if (items != null)
        {
            for (int i = 0; i < items.length; i++)
            {
                if ((items[i].id == id))
                {
                    // Set only on a hit and left unchanged on a miss. With duplicate ids the first
                    // match wins.
                    Account.selectedIndex = i;
                    result = items[i];
                    return result;
                }
            }
        }

        return result;
    }

    /** Write the given array to record store 1, record 2. */
    public static void saveItems(ItemEntry[] data)
    {
        ByteArrayOutputStream baos = null;
        DataOutputStream out = null;

        try
        {
            baos = new ByteArrayOutputStream();
            out = new DataOutputStream(baos);

            // Layout is a presence boolean, a short count, then the entries. loadItems reads the
            // same layout.
            if (data != null && data.length > 0)
            {
                out.writeBoolean(true);
                // Counts above 32767 are cut to 16 bits.
                out.writeShort((short) data.length);

                for (int i = 0; i < data.length; i++)
                {
                    data[i].write(out);
                }
            }
            else
            {
                out.writeBoolean(false);
            }

            baos.close();

            // DataOutputStream writes straight through, and closing a ByteArrayOutputStream has no
            // effect, so this still returns every written byte.
            byte[] bytes = baos.toByteArray();
            // Skipped when any write throws, so the previous stored copy stays as it was.
            InputMapper.writeRecord(1, 2, bytes);
        }
        catch (IOException e)
        {
        }
        finally
        {
            try
            {
                if (baos != null)
                {
                    baos.close();
                }
                if (out != null)
                {
                    out.close();
                }
            }
            catch (IOException e)
            {
            }
        }
    }

    /** Read the persisted ItemEntry array from record store slot 1
        (returns null if missing or empty). */
    public static ItemEntry[] loadItems()
    {
        ItemEntry[] result = null;

        if (InputMapper.hasRecord(1))
        {
            ByteArrayInputStream bais = null;
            DataInputStream in = null;

            try
            {
                byte[] bytes = InputMapper.readRecord(1, 2);

                if (bytes == null)
                {
                    return null;
                }

                bais = new ByteArrayInputStream(bytes);
                in = new DataInputStream(bais);

                // A false flag means an empty list was saved, which gives null. merged is not set.
                if (in.readBoolean())
                {
                    return readItems(in, false);
                }
            }
            catch (IOException e)
            {
            }
            finally
            {
                try
                {
                    if (bais != null)
                    {
                        bais.close();
                    }
                    if (in != null)
                    {
                        in.close();
                    }
                }
                catch (IOException e)
                {
                }
            }
        }
        return result;
    }

    /** Persist the transient mutable fields (ready, progress, values,
        states) of each item. */
    public static void writeState(DataOutputStream out)
    {
        try
        {
            // A zero count means there is no state.
            if (items == null || items.length == 0)
            {
                out.writeInt(0);
                return;
            }

            // Layout per item is an int id, a boolean ready, an int progress, then 3 pairs of int
            // value and byte state. values and states need at least 3 entries.
            out.writeInt(items.length);
            for (int i = 0; i < items.length; i++)
            {
                if (items[i] != null)
                {
                    out.writeInt(items[i].id);
                    out.writeBoolean(items[i].ready);
                    out.writeInt(items[i].progress);
                    for (int j = 0; j < 3; j++)
                    {
                        out.writeInt(items[i].values[j]);
                        out.writeByte(items[i].states[j]);
                    }
                }
            }
        }
        catch (IOException e)
        {
            // On failure the stream may be partly written.
            System.out.println("K3");
        }
    }

    /** Restore the saved transient state onto the already-loaded items by id. */
    public static boolean readState(DataInputStream in)
    {
        if (items == null)
        {
            // Reads nothing from the stream in this case.
            return true;
        }

        try
        {
            int total = in.readInt();

            if (total == 0)
            {
                return true;
            }

            for (int i = 0; i < total; i++)
            {
                // findById also moves Account.selectedIndex as a side effect.
                ItemEntry item = findById(in.readInt());

                if (item != null)
                {
                    item.ready = in.readBoolean();
                    item.progress = in.readInt();
                    for (int j = 0; j < 3; j++)
                    {
                        item.values[j] = in.readInt();
                        item.states[j] = in.readByte();
                    }
                }
                else
                {
                    // Entry not present: still consume the stream to stay in sync.
                    in.readBoolean();
                    in.readInt();
                    for (int j = 0; j < 3; j++)
                    {
                        in.readInt();
                        in.readByte();
                    }
                }
            }
        }
        catch (Exception e)
        {
            System.out.println("K4");
            e.printStackTrace();
            System.out.print(e.toString());
            // Items restored before the failure keep their new values.
            return false;
        }
        return true;
    }

    /** Finds the first unlocked item at or after the item with the given id.
        Returns its id if it is not ready and every item before it, back to
        the nearest flagged item or the first item, has a positive count;
        otherwise 0. */
    public static int nextUnlockedId(int id)
    {
        int idx = -1;

        if (items == null)
        {
            return 0;
        }

        ItemEntry candidate = null;

        for (int i = 0; i < items.length; i++)
        {
            ItemEntry curr = items[i];
            // Once the id is found, the first unlocked item at or after it becomes the candidate.
            if (curr.id == id)
            {
                idx = i;
            }
            if (curr != null && curr.unlocked && idx >= 0)
            {
                candidate = curr;
                idx = i;
                break;
            }
        }

        if (candidate == null || candidate.ready)
        {
            // Returns 0 when there is no unlocked item after the id, or when that item is already
            // ready.
            return 0;
        }

        // A candidate at index 0 skips this loop and yields 0. Any earlier item with a count of 0
        // or null values blocks it.
        for (int j = idx - 1; j >= 0; j--)
        {
            ItemEntry prev = items[j];
            if (prev.values == null || prev.count() == 0)
            {
                return 0;
            }
            // The walk back stops with success at the nearest flagged item or at the first item.
            if (prev.flagged || j == 0)
            {
                return candidate.id;
            }
        }

        return 0;
    }

    /**
     * Load items from resources and, when online, merge them with the
     * fetched or stored list.
     * @param requestRemote when true the list is requested from the server
     *                      (if NetState.connected) and a message is shown
     *                      unless ServerLink.status is 4.
     */
    public static void reload(boolean requestRemote)
    {
        ItemEntry[] fromServer = null;

        if (Config.features[2])
        {
            try
            {
                // Swallowed exceptions leave items as it was. A null from readItems clears it.
                items = readItems(ResourceLoader.readRecord(50331955), false);
            }
            catch (Exception e) {}
        }
        else
        {
            // Read the item list from resources.
            ItemEntry[] bundled = null;

            try
            {
                // Base and extended modes read different resources.
                if (!Config.extended)
                {
                    bundled = readItems(ResourceLoader.readRecord(50332062), false);
                }
                else
                {
                    bundled = readItems(ResourceLoader.readRecord(50331955), false);
                }
            }
            catch (Exception e) {}

            if (Config.online)
            {
                if (ServerLink.debugEnabled)
                {
                    ServerLink.lastProgress = 0;
                    ServerLink.busy = true;
                }
                if (requestRemote)
                {
                    if (NetState.connected)
                    {
                        fromServer = ServerLink.requestTrackList();
                    }
                    // The dialog is shown whenever status is not 4, even when nothing was
                    // requested because there was no connection.
                    if (ServerLink.status != 4)
                    {
                        ProgressBar.showDialog(ResourceLoader.getString(570360159), ResourceLoader.getString(570360257), null);
                    }
                }
                if (ServerLink.debugEnabled)
                {
                    ServerLink.busy = false;
                }

                // With no server result, mergeItems falls back to the stored copy.
                items = mergeItems(fromServer, bundled);
            }
            else
            {
                items = bundled;
            }

            // The session is refreshed only when a list exists. The flags[2] path above never
            // refreshes it.
            if (items != null)
            {
                Session.refresh(false);
            }
        }
    }
}
