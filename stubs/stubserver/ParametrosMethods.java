/* Part of the stand-in for the community's SOAP server (see StubServer): the app's parameters (AppConfig). */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ParametrosMethods {
    private ParametrosMethods() {
    }

    static void register(StubServer s) {
        Data data = s.data;
        // getParametros(parametro): every parameter as a row tipoparametro / valorparametro.
        s.soap("getParametros", p -> {
            List<String> rows = new ArrayList<>();
            for (Map.Entry<String, String> e : data.parameters.entrySet()) {
                rows.add(Soap.row("item", "tipoparametro", e.getKey(), "valorparametro", e.getValue()));
            }
            return Soap.array("return", rows);
        });
    }
}
