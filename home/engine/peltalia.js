// Peltalia page engine. buildjs puts the document's data (groups, mainstyle,
// mainbody) and the panel at the two marks below; every other line is copied.
function _Html(parts) {
this.parts = parts;
this.html = function() { return this.parts.join(''); };
}
//--con-datasheet--//
//--panel--//
var page = '';
for (var i = 0; i < groups.length; i++) page += groups[i].html();
var from = page.indexOf('>', page.indexOf('<body')) + 1;
var to = page.lastIndexOf('</body>');
document.write(mainstyle);
document.write(mainbody);
if (typeof _panel == 'function') document.write(_panel());
document.write(page.substring(from, to));
document.write('</body>');
