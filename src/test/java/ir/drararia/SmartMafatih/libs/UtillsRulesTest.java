package ir.drararia.SmartMafatih.libs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UtillsRulesTest {

    @Test
    public void roozh() {
        int[][] d = {{1979, 2, 11}, {2024, 2, 29}, {2024, 3, 20}, {2025, 3, 20}, {2025, 3, 21}, {2023, 3, 20}, {2023, 3, 21}, {2023, 9, 22}, {2023, 9, 23}, {2000, 1, 1}, {1900, 3, 1}, {2100, 3, 1}, {2023, 12, 31}};
        for (int[] x : d) {
            Roozh r = new Roozh();
            r.GregorianToPersian(x[0], x[1], x[2]);
            System.out.println(x[0] + "-" + x[1] + "-" + x[2] + " -> " + r);
        }
        System.out.println(Utills.ReplaceAdad("a1230-9") + " " + Utills.ReplaceAdadFarsi("5.6") + " " + Utills.ReplaceAdad(null));
    }
}
