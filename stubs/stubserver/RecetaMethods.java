/* Part of the stand-in for the community's SOAP server (see StubServer): one recipe by its id (Receta). */
package stubserver;

final class RecetaMethods {
    private RecetaMethods() {
    }

    static void register(StubServer s) {
        Data data = s.data;
        // getReceta(idreceta, idusuario): the recipe with its text and author, nil if there is none; each
        // call is one more visit.
        s.soap("getReceta", p -> {
            Data.Recipe r = data.recipe(Data.num(p.get("idreceta")));
            if (r == null) {
                return Soap.value("return", null);
            }
            r.visits++;
            Data.User author = data.user(r.userId);
            return Soap.row("return", "_id", r.id, "label", r.title, "ingredientes", r.ingredients,
                    "preparacion", r.preparation, "imagenurl", r.image, "idusuario", r.userId, "usuario", author.nick,
                    "urlperfil", author.image, "idtipo", r.modeId, "idgrupo", r.groupId, "vistas", r.visits);
        });
    }
}
