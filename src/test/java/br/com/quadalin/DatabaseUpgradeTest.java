/*
 * Builds a version-3 curriculum.db by hand, with only the personal table and one partial row, then
 * opens it through the DAOs, which must bring it to the current schema. The row and its values
 * survive, the second phone column appears empty, and the references table exists empty and stores
 * a row.
 */
package br.com.quadalin;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.quadalin.modelsDAO.InfPersonalDAO;
import br.com.quadalin.modelsDAO.ReferenceDAO;
import br.com.quadalin.singleton.Singleton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 20: an older curriculum.db is brought to the current schema. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

    @Test
    public void versionThreeGainsReferencesAndTheSecondPhoneAndKeepsItsRow() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("curriculum.db"), null);
        old.execSQL("CREATE TABLE Inf_Pessoais (id integer PRIMARY KEY, nome varchar, nacionalidade varchar, "
                + "sexo varchar, civil varchar, idade integer, cep varchar, estado varchar, cidade varchar, "
                + "bairro varchar, rua varchar, numero varchar, complemento varchar, telefone varchar, "
                + "email varchar, foto blob)");
        old.execSQL("INSERT INTO Inf_Pessoais (id, nome, idade, telefone) VALUES (1, 'Ana Souza', 30, '1999')");
        // Marking the file as version 3 is what makes the DAOs' first open treat it as an older
        // database.
        old.setVersion(3);
        // Closed so that the app opens the file itself.
        old.close();

        Singleton.c = context;
        InfPersonalDAO personal = new InfPersonalDAO();
        assertEquals(1, personal.loadData());
        assertEquals("Ana Souza", personal.name);
        // idade was stored as the integer 30 and comes back as the string 30.
        assertEquals("30", personal.age);
        assertEquals("", personal.phoneNo2);
        assertEquals(0, new ReferenceDAO().loadReference());

        ReferenceDAO reference = new ReferenceDAO();
        reference.reference = new ArrayList<>(List.of("Dr. Lima"));
        reference.persist();
        ReferenceDAO stored = new ReferenceDAO();
        assertEquals(1, stored.loadReference());
        assertEquals(List.of("Dr. Lima"), stored.reference);
    }
}
