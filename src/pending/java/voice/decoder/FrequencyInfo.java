/*
 * Tracks one candidate frequency over consecutive time steps as a list of matches, each a time
 * index paired with the peak seen there. The constructor or addTime seeds it, and checkFreq is
 * called once per step with the peaks found then; it appends the nearest one or ends the track,
 * leaving a numeric code in endReason. Running counters and the indices of the strongest matches
 * are updated in addTime and read by checkFreq and removeSmallMatch. removeSmallMatch can then cut
 * times down to a short window around the peak, while realTimes keeps the full list.
 */
package voice.decoder;

import java.util.Iterator;
import java.util.Set;

class FrequencyInfo implements Comparable<FrequencyInfo> {
    boolean isNested = false;
    int nestedBy = -1;
    int nestReason = 0;
    int frequencyY, preciseFreqCount = 0;
    /**
     * Negative means not yet computed; avgMatchDistance() caches its result here.
     */
    float avgMatchDistance = -1;
    int shortFreqCount = 0;
    int bigMatchCount, orderMatchCount, prePeakType = 1, preOrderType = 1;
    int idx = 0;
    /**
     * realTimes aliases the initial list, so it keeps every match after removeSmallMatch replaces
     * times with a trimmed copy.
     */
    MyArrayList<FrequencyMatch> times = new MyArrayList<FrequencyMatch>(), realTimes = times;
    int maxAmplitudeIdx = -1, maxRelativeIdx = -1;
    boolean preDowning = false;
    /**
     * Stays 0 while the track is live; checkFreq sets a code from 1 to 8 naming the rule that
     * ended it.
     */
    int endReason = 0;

    FrequencyInfo(int frequencyY, long time, FreqAmplitude fa) {
        this.frequencyY = frequencyY;
        addTime(time, fa);
    }

    FrequencyInfo(int frequencyY) {
        this.frequencyY = frequencyY;
    }

    public void addTime(long time, FreqAmplitude fa) {
        FrequencyMatch match = new FrequencyMatch(time, fa);
        addTime(match);
    }

    /**
     * Mean absolute offset between the track frequency and its matched peaks, e.g. frequencyY 100
     * with matches 98 and 103 gives 2.5. On an empty list the float division yields NaN, which is
     * not cached.
     */
    public float avgMatchDistance() {
        if (avgMatchDistance >= 0) return avgMatchDistance;
        float avg = 0;
        for (int i = 0; i < times.size(); i++) {
            FrequencyMatch m = times.get(i);
            avg += Math.abs(frequencyY - m.frequency.frequencyY);
        }
        avgMatchDistance = avg / times.size();
        return avgMatchDistance;
    }

    public boolean checkFreq(long time, Set<FreqAmplitude> freqs) {
        FreqAmplitude fa = null;
        int maxOffset = Integer.MAX_VALUE;
        Iterator<FreqAmplitude> iter = freqs.iterator();
        while (iter.hasNext()) {
            FreqAmplitude temp = iter.next();
            int tempOffset = Math.abs(frequencyY - temp.frequencyY);
            // Keeps the closest peak within 5 bins; on equal offsets the first one in the set's
            // iteration order wins.
            if (tempOffset <= 5 && tempOffset < maxOffset) {
                maxOffset = tempOffset;
                fa = temp;
            }
        }

        if (fa != null) {
            // The peak must also stay within 5 of the last matched peak: with frequencyY 100 and
            // last match 96, a new peak at 104 passes the first test but is 8 from 96, so the
            // track ends.
            if (times.size() > 0 && Math.abs(times.last().frequency.frequencyY - fa.frequencyY) > 5) {
                endReason = 8;
                return false;
            }

            boolean isDowning = false;
            // Falling means amplitude dropped between the last two matches and the new peak is
            // lower than at least one of them.
            if (times.size() >= 2 && (times.get(times.size() - 2).frequency.amplitude > times.get(times.size() - 1).frequency.amplitude && (times.get(times.size() - 1).frequency.amplitude > fa.amplitude || times.get(times.size() - 2).frequency.amplitude > fa.amplitude))) {
                isDowning = true;
            }

            // Ends a very short track after two matches without order 1 if it is falling and all
            // three peaks have peakType 2.
            if (isDowning && orderMatchCount == 0 && times.size() == 2 && fa.peakType == 2 && times.last().frequency.peakType == 2 && times.first().frequency.peakType == 2) {
                endReason = 2;
                return false;
            }

            // Two peakType-2 steps in a row end the track after at least two peakType-1 matches,
            // or after two order-1 matches when both last and new peaks are order 2; the new peak
            // is kept in both cases.
            if (fa.peakType == 2 && prePeakType == 2) {
                if (bigMatchCount >= 2) {
                    addTime(time, fa);
                    endReason = 3;
                    return false;
                } else if (orderMatchCount >= 2 && preOrderType == 2 && fa.order == 2) {
                    addTime(time, fa);
                    endReason = 4;
                    return false;
                }
            }
            // A rise after a falling step or a missed step ends the track without adding the peak,
            // if the last match was peakType 2 (when peakType-1 matches exist) or order 2 (when
            // only order-1 matches exist).
            if (times.size() > 0 && preDowning && times.last().frequency.amplitude < fa.amplitude && (bigMatchCount > 0 && times.last().frequency.peakType == 2 || bigMatchCount == 0 && orderMatchCount > 0 && times.last().frequency.order == 2)) {
                endReason = 5;
                return false;
            }

            // With six or more matches, a dip at the last match followed by a peakType-2 peak ends
            // the track.
            if (times.size() >= 6 && times.last().frequency.amplitude < times.get(times.size() - 2).frequency.amplitude && times.last().frequency.amplitude < fa.amplitude && (fa.peakType == 2)) {
                endReason = 7;
                return false;
            }

            // The peakType pattern 1, 1, 2 followed by a new 1 ends a track of more than three
            // matches.
            if (times.size() > 3 && fa.peakType == 1 && times.last().frequency.peakType == 2 && times.get(times.size() - 2).frequency.peakType == 1 && times.get(times.size() - 3).frequency.peakType == 1) {
                endReason = 6;
                return false;
            }

            addTime(time, fa);
            preDowning = isDowning;
        } else {
            // A missed step counts as falling, so the rise rule above can fire on the next match.
            preDowning = true;
            shortFreqCount++;
            // Two misses in a row end the track; addTime resets the counter, so miss, hit, miss
            // keeps it alive.
            if (shortFreqCount >= 2) {
                endReason = 1;
                return false;
            }
        }

        return true;
    }

    public long howLongTime() {
        // Inclusive span of time indices, e.g. first 10 and last 14 give 5; the list must not be
        // empty.
        return times.last().timeIdx - times.first().timeIdx + 1;
    }

    public long realHowLongTime() {
        return realTimes.last().timeIdx - realTimes.first().timeIdx + 1;
    }

    public FrequencyInfo removeSmallMatch() {

        // Tracks spanning 5 or fewer steps are kept whole.
        if (times.last().timeIdx - times.first().timeIdx + 1 <= 5) return this;

        int s = maxAmplitudeIdx, e = s;
        // An order-2 strongest match is passed over for the highest-relative match when any
        // order-1 match exists.
        if (times.get(s).frequency.order == 2 && orderMatchCount > 0) {
            s = maxRelativeIdx;
            e = s;
        }

        // grow the window [s, e] around the peak by adjacent matches until it spans enough time
        while (s >= 0 || e < times.size()) {
            int s0 = s - 1;
            FreqAmplitude prefa = null, lastfa = null;
            // Only neighbours exactly one time index away can join, so the window never crosses a
            // gap.
            if (s0 >= 0 && times.get(s).timeIdx - times.get(s0).timeIdx == 1)
                prefa = times.get(s0).frequency;
            int e0 = e + 1;
            if (e0 < times.size() && times.get(e0).timeIdx - times.get(e).timeIdx == 1)
                lastfa = times.get(e0).frequency;
            if (prefa != null && lastfa == null) {
                s = s0;
            } else if (prefa == null && lastfa != null) {
                e = e0;
            } else if (prefa != null && lastfa != null) {
                // When both sides qualify an order-1 neighbour is preferred; otherwise the larger
                // relative wins if both are on the same side of 1, and the left wins ties, or else
                // the one at 1 or above wins.
                if (prefa.order == 1 && lastfa.order == 2) {
                    s = s0;
                } else if (prefa.order == 2 && lastfa.order == 1) {
                    e = e0;
                } else {
                    if (prefa.relative >= 1 && lastfa.relative >= 1 || prefa.relative < 1 && lastfa.relative < 1) {
                        if (prefa.relative >= lastfa.relative) s = s0;
                        else e = e0;
                    } else if (prefa.relative >= 1) {
                        s = s0;
                    } else {
                        e = e0;
                    }
                }
            } else {
                break;
            }

            // Stops at a span of at least 5; the loop otherwise exits only through the break when
            // neither neighbour qualifies.
            if (times.get(e).timeIdx - times.get(s).timeIdx + 1 >= 5) break;
        }
        MyArrayList<FrequencyMatch> temp = new MyArrayList<FrequencyMatch>(e - s + 1);
        for (int k = s; k <= e; k++) {
            temp.add(times.get(k));
        }

        times = temp;
        return this;
    }

    @Override
    public int compareTo(FrequencyInfo another) {
        return frequencyY - another.frequencyY;
    }

    public void addTime(FrequencyMatch match) {
        times.add(match);
        // Ties keep the earlier index. A stored index past the end of times, as after
        // removeSmallMatch shrinks it, makes the new match the maximum.
        if (maxAmplitudeIdx < 0 || maxAmplitudeIdx >= times.size() || match.frequency.amplitude > times.get(maxAmplitudeIdx).frequency.amplitude)
            maxAmplitudeIdx = times.size() - 1;
        if (maxRelativeIdx < 0 || maxRelativeIdx >= times.size() || match.frequency.relative > times.get(maxRelativeIdx).frequency.relative)
            maxRelativeIdx = times.size() - 1;
        if (match.frequency.peakType == 1) bigMatchCount++;
        if (match.frequency.order == 1) orderMatchCount++;
        shortFreqCount = 0;
        prePeakType = match.frequency.peakType;
        preOrderType = match.frequency.order;
        // Counts matches whose peak falls exactly on the track frequency.
        if (frequencyY == match.frequency.frequencyY) preciseFreqCount++;
    }
}
