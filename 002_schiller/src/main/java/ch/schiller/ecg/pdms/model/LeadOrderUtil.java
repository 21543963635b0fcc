package ch.schiller.ecg.pdms.model;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.LeadSetLayout;
import ch.schiller.ecg.LeadSetLayouts;
import ch.schiller.ecg.data.ISignal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

import org.slf4j.LoggerFactory;

public final class LeadOrderUtil {

    private LeadOrderUtil() {
        // do nothing
    }

    /**
     * Returns the signals in plot order (column by column, from left to right).
     *
     * @param leadConfig the leadConfig for which the signals shall be returned
     * @param leadOrder  the leadorder
     * @param rowCount   the rowCount for which the signals shall be returned
     * @return the signals in plot order, or an empty list if no layout exists
     */
    public static List<ISignal> getSignalsForLeadConfiguration(final ELeadConfiguration leadConfig, final ELeadOrder leadOrder,
            final int rowCount) {
        final LeadSetLayout layout;
        try {
            // Throws NoSuchElementException when no layout matches this combination.
            layout = LeadSetLayouts.layoutByRowCount(leadConfig, leadOrder, rowCount);
        } catch (NoSuchElementException ex) {
            // UNDEFINED configurations are expected to lack a layout, so they are not logged as
            // errors.
            if (leadConfig != ELeadConfiguration.UNDEFINED) {
                LoggerFactory.getLogger(LeadOrderUtil.class).error("Layout for leadconfig {}, leadorder {} and rowCount {}",
                        leadConfig, leadOrder, rowCount, ex);
            }
            return Collections.emptyList();
        }
        final List<ISignal> signals = new ArrayList<>();
        // Concatenates the columns from left to right, giving plot order.
        for (int colIdx = 0; colIdx < layout.getColumnCount(); colIdx++) {
            signals.addAll(layout.getSignalsForColumn(colIdx));
        }
        return signals;
    }

}
